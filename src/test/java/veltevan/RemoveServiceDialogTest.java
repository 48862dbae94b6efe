/*
 * Builds a Device from a temporary file, puts a MainFrame over it and clicks the frame's menu item
 * to open the modal dialog, which is then found among the open windows. Standard output goes to a
 * buffer, so the changes the device prints can be compared in order with what each test expects.
 * close() puts the console back and disposes both windows.
 */
package veltevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import autoraidclass.Device;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Drives the dialog as the program joins it: a MainFrame over a stand-in device, the dialog opened
 * through the main window's menu item.
 */
public class RemoveServiceDialogTest {
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private MainFrame frame;
    private RemoveServiceDialog dialog;

    private Device open(String... lines) throws Exception {
        File file = File.createTempFile("device", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        Device device = new Device(file.getPath());
        frame = new MainFrame(device);
        System.setOut(new PrintStream(printed, true));
        // The dialog is modal: its constructor returns only when it is closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                frame.desk.getJMenuBar().getMenu(0).getItem(0).doClick();
            }
        });
        // The click is posted with invokeLater because invokeAndWait would block until the dialog
        // closed. This loop then polls every 50 ms, for up to 10 s, for a showing dialog owned by
        // this frame's window.
        long end = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                if (window instanceof RemoveServiceDialog && window.isShowing()
                        && window.getOwner() == frame.desk) {
                    dialog = (RemoveServiceDialog) window;
                }
            }
        }
        assertTrue("the menu item opens the dialog", dialog != null);
        return device;
    }

    private void click(final AbstractButton button) throws Exception {
        // Waits for doClick's listeners to finish on the event thread, so the boxes are read only
        // after they settle.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Applies and waits for the last stage's box to be disabled. */
    private void apply() throws Exception {
        click(dialog.btnApply);
        // The last box going disabled marks the end of Apply's work; it is polled every 100 ms,
        // for up to 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (dialog.cbDelSAS.isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse("Apply finishes", dialog.cbDelSAS.isEnabled());
    }

    /** What the device printed of its own changes, in order. */
    private List<String> deviceChanges() {
        List<String> changes = new ArrayList<String>();
        // substring(8) drops the "device: " prefix, so "device: deleted SMP 50" gives "deleted SMP
        // 50".
        for (String line : printed.toString().split("\\R")) {
            if (line.startsWith("device: ")) {
                changes.add(line.substring(8));
            }
        }
        return changes;
    }

    /**
     * Kept in stage order, which selection() relies on: character i is x when box i is selected
     * and - when not.
     */
    private JCheckBox[] stages() {
        return new JCheckBox[] {dialog.cbUnmap, dialog.cbDelSMP, dialog.cbDelBAT,
            dialog.cbDelVV, dialog.cbDelBAS, dialog.cbDelSAS};
    }

    private String selection() {
        String selection = "";
        for (JCheckBox stage : stages()) {
            selection += stage.isSelected() ? "x" : "-";
        }
        return selection;
    }

    @After
    public void close() throws Exception {
        System.setOut(console);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dispose();
                }
                frame.desk.dispose();
            }
        });
    }

    @Test
    public void menuItemOpensTheDialogOnTheCurrentDevice() throws Exception {
        // The dialog works on the very Device given to the frame, and all six boxes start selected
        // and enabled.
        Device device = open("SAS 10");
        assertTrue(dialog.realDevice == device);
        assertTrue(dialog.isModal());
        for (JCheckBox stage : stages()) {
            assertTrue(stage.getText(), stage.isSelected() && stage.isEnabled());
        }
    }

    @Test
    public void stageRulesKeepTheDependencyOrder() throws Exception {
        open("SAS 10");
        click(dialog.cbDelBAS);
        // States read as unmap, SMP, BAT, VV, BAS, SAS. Unchecking BAS also clears SAS, unchecking
        // BAT clears VV, unchecking unmap clears SMP, and checking SAS selects all six again.
        assertEquals("xxxx--", selection());
        click(dialog.cbDelBAT);
        assertEquals("xx----", selection());
        click(dialog.cbUnmap);
        assertEquals("------", selection());
        click(dialog.cbDelSAS);
        assertEquals("xxxxxx", selection());
    }

    @Test
    public void applyRemovesEveryDataServiceInStageOrder() throws Exception {
        open(
            "SAS 10",
            "BAS 20 belongs=10",
            "BAT 30 mapped belongs=20",
            "BAT 31 virtualVolume mapped",
            "BAT 32 belongs=31,21",
            "BAS 21 belongs=31,10",
            "SMS 40 media=1",
            "SMS 41 media=2",
            "SMP 50 src=40 dst=41");
        apply();
        // Expected order: both mapped BATs are unmapped; then the pair, then its sides; then BATs
        // 30 and 32; then BAS 21, which names virtual volume 31, then 31 itself; then BAS 20 and
        // SAS 10.
        assertEquals(Arrays.asList("unmapped BAT 30", "unmapped BAT 31",
            "deleted SMP 50", "deleted SMS 40", "deleted SMS 41",
            "deleted BAT 30", "deleted BAT 32",
            "deleted BAS 21", "deleted BAT 31",
            "deleted BAS 20", "deleted SAS 10"), deviceChanges());
        for (JCheckBox stage : stages()) {
            assertFalse(stage.getText(), stage.isEnabled());
        }
    }

    @Test
    public void unmappingAloneDeletesNothing() throws Exception {
        open(
            "SAS 10",
            "BAT 30 mapped",
            "BAT 31 virtualVolume mapped");
        click(dialog.cbDelSMP);
        click(dialog.cbDelBAT);
        // Only unmapping stays selected, so Apply unmaps both BATs and deletes neither.
        assertEquals("x-----", selection());
        apply();
        assertEquals(Arrays.asList("unmapped BAT 30", "unmapped BAT 31"), deviceChanges());
    }

    @Test
    public void sharedSourceGoesWithTheLastMirrorPair() throws Exception {
        open(
            "SMS 40 media=7",
            "SMS 41 media=8",
            "SMS 42 media=9",
            "SMP 50 src=40 dst=41",
            "SMP 51 src=40 dst=42");
        apply();
        // SMS 40 is the source of both pairs, so it goes only with SMP 51, the last pair naming
        // it.
        assertEquals(Arrays.asList("deleted SMP 50", "deleted SMS 41",
            "deleted SMP 51", "deleted SMS 40", "deleted SMS 42"), deviceChanges());
        assertFalse("nothing is left for the SMS sweep", printed.toString().contains("Remove SMS:"));
    }

    @Test
    public void mirrorPairAnsweredForWithNoCreateTimeIsGone() throws Exception {
        open(
            "SAS 10",
            "SMS 40 media=7",
            "SMS 41 media=8",
            "SMP 50 src=40 dst=41 created=5 lingers");
        // SMP 50 lingers after its delete with no created value, so getCreateTime gives 0. The
        // test expects the pair to count as gone, so its sides and SAS 10 are deleted too.
        apply();
        assertEquals(Arrays.asList("deleted SMP 50", "deleted SMS 40", "deleted SMS 41",
            "deleted SAS 10"), deviceChanges());
    }

    @Test
    public void busyDeleteIsRetriedAndOtherFailuresAreNot() throws Exception {
        open(
            "BAT 30 refuse=1,1,1",
            "BAT 31 refuse=5,5,5");
        apply();
        // BAT 30 is refused three times with status 1 and deleted on a fourth attempt. BAT 31's
        // status-5 refusals leave it in place.
        assertEquals(Arrays.asList("deleted BAT 30"), deviceChanges());
    }

    @Test
    public void exitClosesTheDialog() throws Exception {
        open("SAS 10");
        click(dialog.btnExit);
        assertFalse(dialog.isDisplayable());
    }
}
