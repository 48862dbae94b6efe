/*
 * Lets the user pick which kinds of data service on the current device to delete, then deletes
 * them in a fixed order on a background worker. The constructor builds and shows the modal dialog.
 * Apply starts a SwingWorker that runs removeAllDataServices, which calls one removeAll method per
 * ticked check box. Each removeAll method refreshes the device's object list, then makes up to
 * three passes over a copy of it, deleting each entry. The per-object methods delete dependants
 * first, retry while the device answers with status 1, and poll until the object's status is no
 * longer 3. CheckListener keeps the ticks consistent with that order.
 */
package veltevan;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tool.SwingWorker;

public class RemoveServiceDialog extends JDialog {
	private static final long serialVersionUID = -7930602517382400093L;
	JPanel askPane = new JPanel();
    JPanel buttonPane = new JPanel();
	JLabel deleteLabel = new JLabel(
        "The function will delete ALL data services...");
	JLabel contLabel = new JLabel("continue?");
	JCheckBox cbUnmap = new JCheckBox("Unmapping All");
	JCheckBox cbDelSMP = new JCheckBox("Removing Volume Mirror Pairs");
	JCheckBox cbDelBAT = new JCheckBox("Removing Snapshot Images");
    JCheckBox cbDelVV = new JCheckBox("Removing Virtual Volumes");
	JCheckBox cbDelBAS = new JCheckBox("Removing Snapshot Sets");
	JCheckBox cbDelSAS = new JCheckBox("Removing Data Service Containner");

	JButton btnApply = new JButton("Apply");
    JButton btnExit = new JButton("Exit");

    /**
     * Owner frame, used for the dialog's parent window and, in the SMP and SMS steps, to reach the
     * current device again.
     */
    MainFrame parent;
    /**
     * Device captured once at construction, so every removal works on the device that was current
     * when the dialog opened.
     */
    Device realDevice;

    /**
     * The dialog is modal and jbinit ends with setVisible(true), so this constructor returns only
     * after the dialog has been disposed by Exit.
     */
    public RemoveServiceDialog(MainFrame parent) {
        super(parent.desk,"",true);//父對象
        this.parent = parent;
        realDevice = parent.getCurrentDevice().realDevice;
        jbinit();
    }

    public void jbinit() {
        askPane.setLayout(new VerticalFlowLayout());
        askPane.add(deleteLabel);
        askPane.add(contLabel);
        // All six steps start ticked and enabled; removeAllDataServices disables each box once its
        // step has been passed.
        cbUnmap.setSelected(true);
        cbDelSMP.setSelected(true);
        cbDelBAT.setSelected(true);
        cbDelVV.setSelected(true);
        cbDelBAS.setSelected(true);
        cbDelSAS.setSelected(true);

        cbUnmap.setEnabled(true);
        cbDelSMP.setEnabled(true);
        cbDelBAT.setEnabled(true);
        cbDelVV.setEnabled(true);
        cbDelBAS.setEnabled(true);
        cbDelSAS.setEnabled(true);

        // Each box gets its own listener, but every listener reads and sets all six boxes, so a
        // change to any box can cascade to the others.
        cbUnmap.addChangeListener(new CheckListener());
        cbDelSMP.addChangeListener(new CheckListener());
        cbDelBAT.addChangeListener(new CheckListener());
        cbDelVV.addChangeListener(new CheckListener());
        cbDelBAS.addChangeListener(new CheckListener());
        cbDelSAS.addChangeListener(new CheckListener());

        askPane.add(cbUnmap);
        askPane.add(cbDelSMP);
        askPane.add(cbDelBAT);
        askPane.add(cbDelVV);
        askPane.add(cbDelBAS);
        askPane.add(cbDelSAS);

        buttonPane.setLayout(new FlowLayout());
        buttonPane.add(btnApply);
        buttonPane.add(btnExit);

        // Apply greys itself out while the worker runs and enables itself again when
        // removeAllDataServices returns, so the removal cannot be started twice at once.
        btnApply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnApply.setEnabled(false);
                // The removal runs in the worker's construct method rather than on the event
                // thread; it sleeps and polls the device for long stretches, and the dialog can
                // still repaint while it does.
                new SwingWorker() {
                    public Object construct() {
                        removeAllDataServices();
                        btnApply.setEnabled(true);
                        return true;
                    }
                }.start();
            }
        });
        btnExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        askPane.add(buttonPane);

        this.setContentPane(askPane);
        this.setTitle("Why can you see me? \ufffd\ufffd\ufffd o \ufffd\ufffd\ufffd");
        this.validate();
        this.pack();

        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = this.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation( (screenSize.width - frameSize.width) / 2,
                         (screenSize.height - frameSize.height) / 2);
        // Blocks here until dispose is called, because the dialog is modal.
        this.setVisible(true);

    }

    /**
     * Deletes one BAT for which isVirtualVolume is true. First it removes every BAT and BAS that
     * the BAT reports as belonging to it, then deletes the BAT itself. An EIException with status
     * 1 causes another attempt after 1.5 seconds, and this repeats for as long as the status stays
     * 1. Any other EIException or an AgentException ends the attempts.
     */
    public void removeVVBAT(BAT bat) {

        ArrayList belongBATs = bat.getBelongBATs();
        if(belongBATs.size()>0) {
            Iterator i = belongBATs.iterator();
            while(i.hasNext()) {
                BAT batt = (BAT)i.next();
                removeBAT(batt);
            }
        }

        ArrayList belongBASs = bat.getBelongBASs();
        if(belongBASs.size()>0) {
            Iterator i = belongBASs.iterator();
            while(i.hasNext()) {
                BAS bas = (BAS)i.next();
                removeBAS(bas);
            }
        }

        boolean reTry = false;
        do {
            reTry = false;
            try {
                bat.delMe();
            }
            catch (AgentException ae) {
                ae.printStackTrace();
            }
            catch (EIException ei) {
                if (ei.status == 1) { //retry on status 1
                    reTry = true;
                    try {
                        Thread.sleep(1500);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    reTry = false;
                    ei.printStackTrace();
                }
            }
        }
        while (reTry);
        // poll until the status is no longer 3
        do {
            try {
                bat.device.refreshEIObjectData(bat);
                Thread.sleep(250);
            }
            catch (Exception ex) {
                break;
            }
        }
        while (bat.getStatus() == 3);
    }

    /**
     * Same delete, retry and poll sequence as removeVVBAT, but with no dependants to remove first.
     * removeVVBAT and removeBAS call it for their belonging BATs, and removeAllNonVVBATs calls it
     * directly.
     */
    public void removeBAT(BAT bat) {
        boolean reTry = false;
        do {
            reTry = false;
            try {
                bat.delMe();
            }
            catch (AgentException ae) {
                ae.printStackTrace();
            }
            catch (EIException ei) {
                if (ei.status == 1) { //retry on status 1
                    reTry = true;
                    try {
                        Thread.sleep(1500);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    reTry = false;
                    ei.printStackTrace();
                }
            }
        }
        while (reTry);
        // poll until the status is no longer 3
        do {
            try {
                bat.device.refreshEIObjectData(bat);
                Thread.sleep(250);
            }
            catch (Exception ex) {
                break;
            }
        }
        while (bat.getStatus() == 3);
    }

    /**
     * Deletes one BAS after removing each BAT it lists as belonging to it. Status 1 is retried
     * after 250 ms. Because the outer try wraps the whole retry loop, any other exception,
     * including an interrupted sleep, ends the attempts and goes on to the status poll.
     */
    public void removeBAS(BAS bas) {

        ArrayList belongBATs = bas.getBelongBAT();
        if(belongBATs.size()>0){
            Iterator i = belongBATs.iterator();
            while (i.hasNext()) {
                BAT bat = (BAT)i.next();
                removeBAT(bat);
            }
        }

        try {
            boolean reTry = false;
            do {
                reTry = false;
                try {
                    bas.delMe();
                }
                catch (EIException ei) {
                    ei.printStackTrace();
                    if (ei.status == 1) { //retry on status 1
                        reTry = true;
                        Thread.sleep(250);
                    }
                    else {
                        reTry = false;
                        ei.printStackTrace();
                    }
                }
            }
            while (reTry);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // poll until the status is no longer 3
        do {
            try {
                bas.device.refreshEIObjectData(bas);
                Thread.sleep(250);
            }
            catch (Exception ex) {
                break;
            }
        }
        while (bas.getStatus() == 3);
    }

    /**
     * Mirrors removeBAS one level up: it removes each BAS belonging to the SAS, deletes the SAS
     * with the same status-1 retry, then polls until the status is no longer 3.
     */
    public void removeSAS(SAS sas) {

        ArrayList belongBASs = sas.getBelongBAS();
        if(belongBASs.size()>0){
            Iterator i = belongBASs.iterator();
            while (i.hasNext()) {
                BAS bas = (BAS)i.next();
                removeBAS(bas);
            }
        }

        try {
            boolean reTry = false;
            do {
                reTry = false;
                try {
                    sas.delMe();
                }
                catch (EIException ei) {
                    ei.printStackTrace();
                    if (ei.status == 1) { //retry on status 1
                        reTry = true;
                        Thread.sleep(250);
                    }
                    else {
                        reTry = false;
                        ei.printStackTrace();
                    }
                }
            }
            while (reTry);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // poll until the status is no longer 3
        do {
            try {
                sas.device.refreshEIObjectData(sas);
                Thread.sleep(250);
            }
            catch (Exception ex) {
                break;
            }
        }
        while (sas.getStatus() == 3);
    }

    /**
     * Up to three passes, counted down from retry 3 to 1. Before each further pass the list is
     * fetched again, and the loop stops early once the list comes back empty. Virtual-volume BATs
     * stay in the same list and are skipped here, so while any exist all three passes run.
     */
    public void removeAllNonVVBATs() {
        try {        	
            realDevice.refreshAllBATs();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        	int retry = 3;
        	ArrayList realBATList = null;
			for (	realBATList = realDevice.dataManager.getEIObjects(23);
					realBATList.size()>0 && retry>0;
					retry--,realBATList = realDevice.dataManager.getEIObjects(23)
					){
        	
			// Iterates over a copy, so a pass does not run over the live list that the deletions
			// and refreshes work on.
			ArrayList BATList = (ArrayList)(realDevice.dataManager.getEIObjects(23).clone());
            Iterator i = BATList.iterator();
            while (i.hasNext()) {
                BAT bat = (BAT)i.next();
                if(!bat.isVirtualVolume()){
                	// Logs the pass counter, the BAT uid in hex, and its state flags before each
                	// delete.
                	System.out.println("[" + retry + "]" + "Remove BAT:" + 
             				Long.toHexString(bat.getBATUid()) + "," +
					bat.isActive() + "," + 
					bat.isSrcVolumeOfVP() + "," +  
					bat.isBATBadBlock() + "," +
					bat.isBATForAsync() + "," + 
					bat.isValidActive() + "," +
					bat.isMapped() + "," +
					bat.isVirtualVolume() + "," +
					bat.isVirtualSnapshot() + "," +
					bat.isVVAssignedRemote());
                	removeBAT(bat);			
                }
            }

        }
    }

    /**
     * Same three-pass scheme as removeAllNonVVBATs, but only for BATs with isVirtualVolume set.
     * removeAllDataServices runs it after the non-virtual BATs have been handled.
     */
    public void removeAllVVBATs(){	
        try {        	
            realDevice.refreshAllBATs();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        	int retry = 3;
        	ArrayList realBATList = null;
			for (	realBATList = realDevice.dataManager.getEIObjects(23);
					realBATList.size()>0 && retry>0;
					retry--,realBATList = realDevice.dataManager.getEIObjects(23)
					){
        	
			ArrayList BATList = (ArrayList)(realDevice.dataManager.getEIObjects(23).clone());
            Iterator i = BATList.iterator();
            while (i.hasNext()) {
                BAT bat = (BAT)i.next();
                if (bat.isVirtualVolume()) {
                	System.out.println("[" + retry + "]" + "Remove BAT:" + 
             				Long.toHexString(bat.getBATUid()) + "," +
					bat.isActive() + "," + 
					bat.isSrcVolumeOfVP() + "," +  
					bat.isBATBadBlock() + "," +
					bat.isBATForAsync() + "," + 
					bat.isValidActive() + "," +
					bat.isMapped() + "," +
					bat.isVirtualVolume() + "," +
					bat.isVirtualSnapshot() + "," +
					bat.isVVAssignedRemote());
                	// removeVVBAT also clears the BATs and BASs belonging to this BAT before
                	// deleting it.
                	removeVVBAT(bat);
                }
            }
        }
    }

    /**
     * Deletes every BAS in up to three passes over copies of the list. Each BAS first loses its
     * belonging BATs inside removeBAS.
     */
    public void removeAllBASs() {

        try {
            realDevice.refreshAllBASs();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        	int retry = 3;
        	ArrayList realBASList = null;
			for (	realBASList = realDevice.dataManager.getEIObjects(22);
					realBASList.size()>0 && retry>0;
					retry--,realBASList = realDevice.dataManager.getEIObjects(22)
					){

			ArrayList BASList = (ArrayList)(realDevice.dataManager.getEIObjects(22).clone());
            Iterator i = BASList.iterator();
            while (i.hasNext()) {
                BAS bas = (BAS)i.next();
                System.out.println("[" + retry + "]" + "Remove BAS:" + 
				Long.toHexString(bas.getBASUid()) +
				"isActive=" + bas.isActive());
        		// Repaints the dialog before each delete so the window keeps refreshing while the
        		// worker is busy.
        		repaint();
                removeBAS(bas);
        	}
        }
    }

    /**
     * Deletes every SMP in up to three passes, and after each one cleans up the SMS objects it
     * referenced. For each SMP the source and destination SMS are kept before delMe, because the
     * SMP is reloaded afterwards. Once the pair is gone, the device lists are reloaded. The source
     * SMS is deleted only when no remaining SMP's source SMS has the same affected logical media
     * id. The destination SMS is always deleted.
     */
    public void removeAllSMPs() {
        try {
            parent.getCurrentDevice().realDevice.initAllSMSAndSMP();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList realSMPList = realDevice.dataManager.getEIObjects(32);
        for(int retry = 3;
        	realSMPList.size()>0 && retry>0;
        	retry--,realSMPList = realDevice.dataManager.getEIObjects(32)){
        	
        ArrayList SMPList = (ArrayList)(realDevice.dataManager.getEIObjects(32)).clone();
        Iterator ii = SMPList.iterator();
        while (ii.hasNext()) {
        	// The try covers one SMP. An EIException from delMe skips the wait and the SMS cleanup
        	// for that SMP only, and the loop goes on with the next one.
        	try{
            SMP smp = (SMP)ii.next();
            System.out.println("[" + retry + "]" +"Remove SMP:" + Long.toHexString(smp.getSMPUid()));
            SMS tempSrcSMS = smp.sourceSMS;
            SMS tempDstSMS = smp.destinationSMS;

            smp.delMe();
            
            try{
            	// the pair is gone when the refresh fails or gives no valid create time;
            	// either ends this loop through the catch below
            	while(true){
                	try {
    					Thread.sleep(500);					
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
            		smp.device.refreshEIObjectData(smp);
            		// A create time of 0 or -1 after the refresh is what this loop counts as the
            		// pair being gone.
            		if(smp.getCreateTime()==0
            				|| smp.getCreateTime()==-1 ){
            			throw new Exception("SMP " + Long.toHexString(smp.getSMPUid()) + " is gone");
            		}
            	}
            }catch(Exception ex){
                parent.getCurrentDevice().realDevice.initAllSMSAndSMP();
                // Replaces the list with the reloaded one, so the shared-source check below sees
                // only the SMPs still present; the for-update fetches the list again before the
                // next pass.
                realSMPList = parent.getCurrentDevice().realDevice.dataManager.getEIObjects(32);
                //Traverse the SMP(that just be removed),
                //if it doesn't have any other SMP is in the same srcSMS,
                //then remove the srcSMS also.
                boolean foundAnotherSrcSMS = false;
                if(tempSrcSMS != null){
                    for(Iterator i = realSMPList.iterator();i.hasNext();){
                        SMP existedSMP = (SMP)i.next();
                        if(existedSMP.sourceSMS != null &&
                            existedSMP.sourceSMS.getAffLogicalMediaId() ==
                            tempSrcSMS.getAffLogicalMediaId()){
                            //Ok,found another SMP that using the same SMS 
                            //with the SMP that is just removing.
                            foundAnotherSrcSMS =true;
                            break;
                        }
                    }
                }
                // Example: if two SMPs share a source SMS, deleting the first one leaves the
                // second in the list, so the source SMS stays; deleting the second then removes
                // it.
                if( !foundAnotherSrcSMS && tempSrcSMS != null){
                	tempSrcSMS.delMe();
                }
                if(tempDstSMS != null){
                	tempDstSMS.delMe();
                }
            }
        }
        catch (EIException ei) {
            ei.printStackTrace();
        }
        catch (Exception e) {
			e.printStackTrace();
		}
	}
    }
    }

    /**
     * Runs after removeAllSMPs and deletes every SMS that is left, in up to three passes. A failed
     * delete is printed and skipped. Each attempt, successful or not, is followed by a two-second
     * pause.
     */
    public void removeAllSMSs() {
        try {
            parent.getCurrentDevice().realDevice.initAllSMSAndSMP();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList realSMSList = realDevice.dataManager.getEIObjects(31);
        for(int retry = 3; realSMSList.size()>0 && retry>0;
        	retry--,realSMSList = realDevice.dataManager.getEIObjects(31)){
        	
        ArrayList SMSList = (ArrayList)(realDevice.dataManager.getEIObjects(31)).clone();
        Iterator i = SMSList.iterator();
        while (i.hasNext()) {
            SMS sms = (SMS)i.next();
            System.out.println("[" + retry + "]" +"Remove SMS:" + Long.toHexString(sms.getSMSUid()));            
            try {
				sms.delMe();
			} catch (Exception e) {
				e.printStackTrace();
			}
            try {
    			Thread.sleep(2000);
    		} catch (Exception e1) {
    		}
		}
    	}
    }

    /**
     * Deletes every SAS in up to three passes. removeSAS takes down each SAS's BASs, and their
     * BATs, before the SAS itself.
     */
    public void removeAllSASs() {
        try {
            realDevice.refreshAllSASs();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList realSASList = realDevice.dataManager.getEIObjects(20);
        for(int retry = 3; realSASList.size()>0 && retry>0;
        	retry--,realSASList = realDevice.dataManager.getEIObjects(20)){

        	ArrayList SASList = (ArrayList)(realDevice.dataManager.getEIObjects(20)).clone();
        	Iterator i = SASList.iterator();
        	while (i.hasNext()) {
        		SAS sas = (SAS) i.next();
                System.out.println("[" + retry + "]" +"Remove SAS:" + Long.toHexString(sas.getSASUid()));
        		removeSAS(sas);
        	}
		}
    }

    /**
     * Runs on the worker thread. Steps go in a fixed order: unmap, SMPs then SMSs, non-virtual
     * BATs, virtual-volume BATs, BASs, SASs. This is the same chain that CheckListener enforces.
     * After each step its box is disabled, even if the step was skipped, and the dialog is
     * repainted, so the boxes show how far the run has got.
     */
    public void removeAllDataServices() {
        System.out.println("Removing ALL Data Services...");
        if (cbUnmap.isSelected()) {
            System.out.println("Unmapping ALL...");
            realDevice.unMapAll();
        }
        cbUnmap.setEnabled(false);
        repaint();
        if (cbDelSMP.isSelected()) {
            System.out.println("Removing ALL Volume Mirror...");
            removeAllSMPs();
            removeAllSMSs();
        }
        cbDelSMP.setEnabled(false);
        repaint();
        if (cbDelBAT.isSelected()) {
            System.out.println("Removing ALL Snapshot...");
            removeAllNonVVBATs();
        }
        cbDelBAT.setEnabled(false);
        repaint();
        if (cbDelVV.isSelected()) {
            removeAllVVBATs();
        }
        cbDelVV.setEnabled(false);
        repaint();
        if (cbDelBAS.isSelected()) {
            removeAllBASs();
        }
        cbDelBAS.setEnabled(false);
        repaint();
        if (cbDelSAS.isSelected()) {
            removeAllSASs();
        }
        cbDelSAS.setEnabled(false);
        repaint();
    }

    /**
     * Keeps the ticks closed along the chain SAS, BAS, VV, then BAT and SMP, then Unmap. Ticking a
     * box ticks everything before it in that chain. Unticking a box unticks everything after it;
     * for example, clearing Unmap clears BAT and SMP, which clears VV, then BAS, then SAS. Each
     * setSelected fires this listener again on the box it changes, and the same rules are
     * re-applied.
     */
    class CheckListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JCheckBox src = (JCheckBox)e.getSource();
            if (src.isSelected()) {
                if (cbDelSAS.isSelected()) {
                    cbDelBAS.setSelected(true);
                }
                if (cbDelBAS.isSelected()) {
                    cbDelVV.setSelected(true);
                }
                if (cbDelVV.isSelected()) {
                    cbDelBAT.setSelected(true);
                    cbDelSMP.setSelected(true);
                }
                if (cbDelBAT.isSelected() || cbDelSMP.isSelected()) {
                    cbUnmap.setSelected(true);
                }
            }
            else {
                if (!cbUnmap.isSelected()) {
                    cbDelBAT.setSelected(false);
                    cbDelSMP.setSelected(false);
                }
                // VV stays ticked only while both BAT and SMP are ticked, matching the selected
                // branch, which ticks both whenever VV is ticked.
                if (!cbDelBAT.isSelected() || !cbDelSMP.isSelected()) {
                    cbDelVV.setSelected(false);
                }
                if (!cbDelVV.isSelected()) {
                    cbDelBAS.setSelected(false);
                }
                if (!cbDelBAS.isSelected()) {
                    cbDelSAS.setSelected(false);
                }
            }
        }
    }

}
