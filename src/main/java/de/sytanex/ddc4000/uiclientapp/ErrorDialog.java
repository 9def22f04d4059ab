/*
 * A non-modal AWT dialog that collects error lines in a list under a bold heading, centered on the
 * primary screen at a fixed start size. Closing only hides it, so the list keeps its entries and
 * later additions appear when the dialog is shown again.
 */
package de.sytanex.ddc4000.uiclientapp;

import de.tellara.kup.util.messages.Messages;
import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Dialog that shows a list of error messages.
 *
 */
public final class ErrorDialog extends Dialog {
    private static final int START_W = 440;

    private static final int START_H = 250;

    java.awt.List errorList;

    /**
     * Create the dialog
     *
     * @param owner
     *            The owning frame
     */
    public ErrorDialog(Frame owner) {
        // false makes the dialog non-modal, so the owner stays usable while it is open.
        super(owner, false);
        setTitle(Messages.getString("ErrorDialog.title"));

        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // Centered using integer halves of the screen and the start size.
        setBounds(d.width / 2 - START_W / 2, d.height / 2 - START_H / 2, START_W, START_H);

        setLayout(new BorderLayout());
        Label l = new Label(Messages.getString("ErrorDialog.errorLabel"), Label.CENTER); //$NON-NLS-1$
        l.setFont(new Font("Dialog", Font.BOLD, 20)); //$NON-NLS-1$
        add(l, BorderLayout.NORTH);

        errorList = new java.awt.List();
        add(errorList, BorderLayout.CENTER);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                // The dialog is hidden, not disposed, so entries accumulate across showings.
                setVisible(false);
            }
        });
    }

    /**
     * Add an simple textual error message
     *
     * @param err
     *            The message text
     */
    public void addError(String err) {
        errorList.add(err);
    }

    /**
     * Add an error message from a throwable.
     *
     * @param t
     *            The throwable to show as message.
     */
    public void addError(Throwable t) {
        // A null throwable throws NullPointerException here. Otherwise toString gives the class
        // name followed by the message, if one is set.
        errorList.add(t.toString());
    }
}
