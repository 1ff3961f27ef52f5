/*
 * Builds a modal dialog over the given frame with one label, holding the title and version read
 * from resource keys, and one button whose action, found by name in the framework's action map,
 * disposes the dialog.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

/**
 * Shows the program's title and version, from this class's resource map.
 */
public class AboutBox extends JDialog {

    public AboutBox(Frame parent) {
        super(parent, true);
        ApplicationContext context = Application.getInstance().getContext();
        ResourceMap map = context.getResourceMap(AboutBox.class);
        setName("aboutBox");
        setTitle(map.getString("title"));
        JLabel label = new JLabel(map.getString("Application.title") + " " + map.getString("Application.version"));
        label.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
        // The key must match the name of the @Action method closeAboutBox below, or the button
        // gets no action.
        JButton close = new JButton(context.getActionMap(this).get("closeAboutBox"));
        add(label, BorderLayout.CENTER);
        add(close, BorderLayout.SOUTH);
        // Enter presses the close button.
        getRootPane().setDefaultButton(close);
        // pack fixes the size first, because centring on the parent needs it.
        pack();
        setLocationRelativeTo(parent);
    }

    @Action
    public void closeAboutBox() {
        dispose();
    }
}
