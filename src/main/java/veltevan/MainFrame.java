/*
 * Builds the main window over the device named by the first command-line argument, wrapped in a
 * ManagedDevice that getCurrentDevice hands out. Its one menu item opens a RemoveServiceDialog
 * owned by this frame, and closing the window ends the program.
 */
package veltevan;

import autoraidclass.Device;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The program's start: the main window over the device that the command line names.
 */
public class MainFrame {
    JFrame desk = new JFrame("Veltevan");
    ManagedDevice currentDevice;

    public MainFrame(Device device) {
        currentDevice = new ManagedDevice(device);
        JMenuItem removeItem = new JMenuItem("Remove All Data Services...");
        removeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passing this frame gives the dialog its owner and its device. The dialog is
                // modal, so this listener returns only once the dialog closes.
                new RemoveServiceDialog(MainFrame.this);
            }
        });
        JMenu dataMenu = new JMenu("Data Service");
        dataMenu.add(removeItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(dataMenu);
        desk.setJMenuBar(menuBar);
        desk.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        desk.setSize(640, 480);
    }

    public ManagedDevice getCurrentDevice() {
        return currentDevice;
    }

    public static void main(String[] args) throws Exception {
        new MainFrame(new Device(args[0])).desk.setVisible(true);
    }
}
