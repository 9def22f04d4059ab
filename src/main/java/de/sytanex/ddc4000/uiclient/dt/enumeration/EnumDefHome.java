/*
 * Keeps EnumDef objects for one center in a NamedObjectHome, which can be chained to a parent home
 * created through createHome. add rejects definitions without a name or without entries before
 * handing them to the base class. Both add and get synchronize on the home.
 */
package de.sytanex.ddc4000.uiclient.dt.enumeration;

import de.sytanex.ddc4000.uiclient.dt.Center;
import de.sytanex.ddc4000.uiclient.util.NamedObjectHome;

/**
 * Verwaltung von Aufzählungsdenfinitionen.
 */

public final class EnumDefHome extends NamedObjectHome
{

  private Center center;


  /**
   * Erzeugt eine Aufzählungsdefinitionsverwaltung für eine Leitstelle.
   *
   * @param center         Leitstelle, für die das Objekt gilt
   * @param maxVariables   Maximale Anzahl Variablen
   */

  public EnumDefHome(Center center, int maxVariables)
  {
    this(center, null, maxVariables);
  }

  private EnumDefHome(Center center, EnumDefHome parent, int maxVariables)
  {
    super(parent, maxVariables);
    this.center = center;
  }

  public EnumDefHome createHome(Center aCenter)
  {
    // The child home gets the given center, this home as its parent, and the same capacity as this
    // one.
    return new EnumDefHome(aCenter, this, super.getCapacity());
  }

  public synchronized boolean add(EnumDef anEnumDef)
  {
    if (anEnumDef.getName() == null)
      throw new IllegalArgumentException("EnumDef has no name");
    // A definition holding only ranges counts as empty here, because getEntryCount counts entries
    // only.
    if (anEnumDef.getEntryCount() <= 0)
      throw new IllegalArgumentException("EnumDef '" + anEnumDef.getName() + "' is empty");
    return super.addObject(anEnumDef);
  }

  public synchronized EnumDef get(String name)
  {
    return (EnumDef) super.getObject(name, true);
  }

}
