/*
 * Launches the desktop application and, on startup, builds a Config and the main window, registers
 * the window as an exit listener and shows it.
 */
package app;

import gui.MainView;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class EMPApp extends SingleFrameApplication {

    @Override
    protected void startup() {
        // This one Config instance is handed to the window.
        Config conf = new Config();
        MainView m = new MainView(this, conf);
        this.addExitListener(m);
        show(m);
    }

    /**
     * Left empty, so no extra setup is applied to windows.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * return the application
     * @return the application instance
     */
    public static EMPApp getApplication() {
        return Application.getInstance(EMPApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        try {
            launch(EMPApp.class, args);
        } catch (Exception e) {
            System.out.println("error:" + e.getMessage());
            e.printStackTrace();
        }
    }
}
