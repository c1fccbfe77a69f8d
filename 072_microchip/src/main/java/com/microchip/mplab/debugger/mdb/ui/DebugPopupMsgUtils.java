/*
 * Shows debugger message dialogs through the NetBeans dialog API, as warning, information or error
 * messages. Modal confirmations return the pressed option, while non-modal notices return nothing.
 * The public static methods only choose a message type and a button set and pass them to a few
 * private builders. Each builder wraps the message in a narrow JOptionPane from OptionPaneUtils
 * and hands it to DialogDisplayer. Opt-out variants first read a persisted value and show nothing
 * unless it is "false". Combo dialogs need a DebugPopupDlgOptions, obtainable only through an
 * instance's dialogOptionsObject; its listeners record selections for the caller to read after the
 * modal dialog closes.
 */
package com.microchip.mplab.debugger.mdb.ui;

import com.microchip.mplab.mdbcore.MessageMediator.Message;
import com.microchip.mplab.mdbcore.MessageMediator.MessageMediator;
import com.microchip.mplab.mdbcore.MessageMediator.SuppressibleMessageMemo;
import com.microchip.mplab.nbide.embedded.makeproject.MakeProject;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.netbeans.api.project.Project;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * This class provides access to common debugger based dialog Msgs.
 *
 * <p>
 * Supported dialog types:<br>
 * WarningConfirmationDlg<br>
 * WarningConfirmationDlgYesNo<br>
 * InfoConfirmationDlg<br>
 * InfoConfirmationDlgYesNo<br>
 * ErrorConfirmationDlg<br>
 * ErrorConfirmationDlgYesNo<br>
 * WarningDlg<br>
 * InfoDlg<br>
 * ErrorDlg<br>
 * </p>
 *
 * Dialogs can have two types of OptOut checkbox.
 * One using a persistence key value and the other, which uses the global debugger message mediator support.
 *
 * <ul>
 *<li>The persistence key is used when no IDE Project exists yet, but its OptOut state must
 *be available to all IDE Projects when created.</li>
 *<li>The global message mediator is used when a dialog is to be project specific, and linked to a make project.</li>
 *</ul>
 *
 */
public final class DebugPopupMsgUtils {

    /**
     * Shared by all instances and static calls; set by every constructor call and looked up lazily
     * by outputProjectSuppressiblePopupDlgMessage.
     */
    static MessageMediator messageMediator = null;

    /**
     * Instance field initializers run before this body, so the null initializer on
     * dialogOptionsObject does not overwrite the object created here.
     */
    public DebugPopupMsgUtils()
        {
        dialogOptionsObject = new DebugPopupDlgOptions();
        messageMediator = Lookup.getDefault().lookup(MessageMediator.class);
        }

    public DebugPopupDlgOptions dialogOptionsObject = null;



    /**
     * Stores the value that the opt-out dialogs read back through
     * OptionPaneUtils.getPersistedOptOut under the same name; only a stored "false" lets them
     * show.
     */
    static public void setOptOutProperty(String PropName, String value)
    {
           OptionPaneUtils.setPersistedOptOut(PropName,value);
    }


    /*
     * Methods that persist the OptOut state under the given property name.
     */
    @Deprecated
    static public int WarningConfirmationDlg(String title, String msg, String OptOutPropName) {
        // Returns the option the user chose, or -1 without showing anything when the persisted
        // opt-out value for OptOutPropName is not "false".
        return OptoutConfirmationDlgYesNoCancel(title, msg,OptOutPropName, NotifyDescriptor.WARNING_MESSAGE);
    }
    @Deprecated
    static public int WarningConfirmationDlgYesNo(String title, String msg, String OptOutPropName) {
        return OptoutConfirmationDlgYesNo(title, msg,OptOutPropName, NotifyDescriptor.WARNING_MESSAGE );
    }
    @Deprecated
    static public int InfoConfirmationDlg(String title, String msg, String OptOutPropName) {
        return OptoutConfirmationDlgYesNoCancel(title, msg, OptOutPropName,NotifyDescriptor.INFORMATION_MESSAGE);
    }
    @Deprecated
    static public int InfoConfirmationDlgYesNo(String title, String msg, String OptOutPropName) {
        return OptoutConfirmationDlgYesNo(title, msg,OptOutPropName, NotifyDescriptor.INFORMATION_MESSAGE );
    }
    @Deprecated
    static public int ErrorConfirmationDlg(String title, String msg, String OptOutPropName)  {
        return OptoutConfirmationDlgYesNoCancel(title, msg,OptOutPropName,NotifyDescriptor.ERROR_MESSAGE);
    }

    @Deprecated
    static public int ErrorConfirmationDlgYesNo(String title, String msg, String OptOutPropName)  {
        return OptoutConfirmationDlgYesNo(title, msg, OptOutPropName, NotifyDescriptor.ERROR_MESSAGE );
    }

    /*
     * Methods without an OptOut checkbox.
     * Use DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage for OptOutMessageSupport.
     */
    static public int WarningConfirmationDlg(String title, String msg) {
        // Always shows a modal dialog and returns the chosen option, with no opt-out check.
        return DefaultConfirmationDlg(title, msg,NotifyDescriptor.WARNING_MESSAGE,NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }
    static public int InfoConfirmationDlg(String title, String msg) {
        return DefaultConfirmationDlg(title, msg,NotifyDescriptor.INFORMATION_MESSAGE,NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }
    static public int InfoConfirmationDlgYesNo(String title, String msg) {
        return DefaultConfirmationDlg(title, msg, NotifyDescriptor.INFORMATION_MESSAGE,NotifyDescriptor.YES_NO_OPTION);
    }
    static public int ErrorConfirmationDlg(String title, String msg)  {
        return DefaultConfirmationDlg(title, msg,NotifyDescriptor.ERROR_MESSAGE,NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }

    /**
     *
     *  Old API interfaces
     */
    @Deprecated
    static public void WarningDlg(String title, String msg,String OptOutPropName) {
          // Non-modal, so the call returns before the user dismisses the dialog and there is no
          // result; nothing is shown once opted out.
          OptoutDialog(title, msg,OptOutPropName,NotifyDescriptor.WARNING_MESSAGE);
        }
    @Deprecated
    static public void InfoDlg(String title, String msg,String OptOutPropName) {
        OptoutDialog(title, msg,OptOutPropName,NotifyDescriptor.INFORMATION_MESSAGE);

    }

    @Deprecated
    static public void ErrorDlg(String title, String msg, String optOutPropName) {
        OptoutDialog(title, msg, optOutPropName,NotifyDescriptor.ERROR_MESSAGE);
    }

    /*
     *
     *  new API interfaces. Use DebugPopupMsgUtils.outputProjectSuppressiblePopupDlgMessage to use OptOutMessageSupport
     */
    static public void WarningDlg(String title, String msg) {
        // Non-modal notice with the default option set; the call returns immediately.
        DefaultDialog(title, msg,NotifyDescriptor.WARNING_MESSAGE);
    }
    static public void InfoDlg(String title, String msg) {
        DefaultDialog(title,msg,NotifyDescriptor.INFORMATION_MESSAGE);
    }
    static public void ErrorDlg(String title, String msg) {
        DefaultDialog(title, msg,NotifyDescriptor.ERROR_MESSAGE);
    }


    /*
     * User Configurable Combo Box Dialog displays support objects.
     */

    public final class DebugPopupDlgOptions {

        /**
         * Per-box model holding a label, the items to show and the index last chosen. ComboDialog
         * registers it as the JComboBox's action listener, so the user's choice is written back
         * here while the modal dialog is open.
         */
        private class combo implements ActionListener
        {
            /**
             * Starts at 0, so without any selection change getSelectedComboItem returns the first
             * item; with no items that lookup throws IndexOutOfBoundsException.
             */
            protected int selIdx;
            protected String Label;
            protected ArrayList<String> comboItems = new ArrayList<>();

            @Override
                public void actionPerformed(ActionEvent ae) {
                    // Records only selection changes, identified by a JComboBox source and the
                    // "comboBoxChanged" command; other action events leave selIdx unchanged.
                    if( ae.getSource() instanceof JComboBox
                             && ae.getActionCommand().compareTo("comboBoxChanged") == 0 )
                    {
                           selIdx = ((JComboBox)ae.getSource()).getSelectedIndex();
                    }
                }
        };
        protected ArrayList<combo> comboBoxes = new ArrayList<>();
        protected ArrayList<Boolean> chkBoxSel = new ArrayList<>();
        /**
         * Private, so options objects come only from the enclosing class's constructor.
         */
        private DebugPopupDlgOptions()
        {
       }
        /**
         * Appends to any boxes already created, so calling it twice with 1 gives two boxes, and
         * ComboConfirmationOkCancel then refuses to show.
         */
        public void createComboBoxObjects(int number)
        {
           for(int i=0;i<number;i++)
           {
               comboBoxes.add(new combo());
           }
        }
        /**
         * Items are added to any already present and the label is replaced. The assert is checked
         * only when assertions are enabled; otherwise an out-of-range position throws from get.
         * Always returns true.
         */
        public boolean setComboBoxItems(int comboPos,String Label,Collection<String> items)
        {
            assert comboPos < comboBoxes.size();
            comboBoxes.get(comboPos).comboItems.addAll(items);
            comboBoxes.get(comboPos).Label = Label;
            return true;
        }

       /**
        * Meant to be read after the dialog closes; it uses the index the listener recorded.
        */
       public String getSelectedComboItem(int comboPos)
       {
          assert comboPos < comboBoxes.size();
            combo box = comboBoxes.get(comboPos);
          return box.comboItems.get(box.selIdx);
       }
       public int getNumComboBoxes()
       {
          return comboBoxes.size();
       }
   };

    /**
     * Accepts exactly one combo box; any other count returns -1 without a dialog. Otherwise it
     * returns the option the modal OK/Cancel dialog closes with.
     */
    static public int ComboConfirmationOkCancel(String title, String msg, DebugPopupDlgOptions dlgOpt)
    {
        if( dlgOpt.getNumComboBoxes() == 1 )
          return ComboDialog(title, msg,dlgOpt,NotifyDescriptor.INFORMATION_MESSAGE,NotifyDescriptor.OK_CANCEL_OPTION);
        else
          return -1;
    }

    /*
     * private implementation Methods
     */
    static private int OptoutConfirmationDlgYesNoCancel(String title, String msg,String OptOutPropName, int MsgType) {
        return OptoutConfirmationDlg(title,msg,OptOutPropName,MsgType,NotifyDescriptor.YES_NO_CANCEL_OPTION);
    }
        static private int OptoutConfirmationDlgYesNo(String title, String msg,String OptOutPropName, int MsgType) {
        return OptoutConfirmationDlg(title,msg,OptOutPropName,MsgType,NotifyDescriptor.YES_NO_OPTION);
        }
    static private int ComboConfirmationOkCancel(String title, String msg, DebugPopupDlgOptions dlgOpt, int MsgType) {
        return ComboDialog(title, msg,dlgOpt, MsgType,NotifyDescriptor.OK_CANCEL_OPTION);
    }
    /**
     * The dialog appears only when the persisted value equals "false"; otherwise ret stays -1. The
     * checkbox carries the property name as its component name. The panel holding it replaces the
     * pane's own option buttons, so the visible buttons come from the DialogDescriptor's Buttons
     * set.
     */
    static private int OptoutConfirmationDlg(String title, String msg,String OptOutPropName, int MsgType, int Buttons)
    {
            int ret = -1;
                String optout = OptionPaneUtils.getPersistedOptOut(OptOutPropName);
                if (optout.compareTo("false") == 0)
                {
                        /* Custom JOptionPane to show NarrowJcheckBox to auto size the gui width */
                        JOptionPane optionPane =OptionPaneUtils.getNarrowOptionPane(80);

                        // set message and icon type
                        optionPane.setMessage(msg);
                        optionPane.setMessageType(MsgType);

                        JCheckBox jCheckBox = OptionPaneUtils.getCheckBox(optionPane, NbBundle.getMessage(DebugPopupMsgUtils.class, "WARN_DLG_OPTOUT_CHECKBOX"), null);
                        jCheckBox.setName(OptOutPropName);

                        JPanel panel = new JPanel();
                        panel.add(jCheckBox);
                        optionPane.setOptions(new Object[]{panel});
                        FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
                        layout.preferredLayoutSize(optionPane);
                        layout.minimumLayoutSize(optionPane);
                        panel.setLayout(layout);
                        panel.doLayout();

                        // show optout dialog if not opted out and notify with result
                        DialogDescriptor dd = new DialogDescriptor(optionPane, title, true, Buttons, (Integer) 0, DialogDescriptor.DEFAULT_ALIGN, null, null);
                        // Modal, so notify blocks until the dialog closes; its result is cast to
                        // Integer, the type of the NotifyDescriptor option constants.
                        Object notifyret = DialogDisplayer.getDefault().notify(dd);

                        ret = (Integer)notifyret;
                        }
          return ret;
    }

    /**
     * Same layout as the opt-out confirmation but with an empty panel, so only the descriptor's
     * buttons appear and the dialog is always shown.
     */
    static private int DefaultConfirmationDlg(String title, String msg,int MsgType,int Buttons)
    {
                int ret = -1;
                JOptionPane optionPane =OptionPaneUtils.getNarrowOptionPane(80);

                // set message and icon type
               optionPane.setMessage(msg);
               optionPane.setMessageType(MsgType);

               JPanel panel = new JPanel();
               optionPane.setOptions(new Object[]{panel});
               FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
               layout.preferredLayoutSize(optionPane);
               layout.minimumLayoutSize(optionPane);
               panel.setLayout(layout);
               panel.doLayout();

               // show dialog and return the result
               DialogDescriptor dd = new DialogDescriptor(optionPane, title, true, Buttons, (Integer) 0, DialogDescriptor.DEFAULT_ALIGN, null, null);
               Object notifyret = DialogDisplayer.getDefault().notify(dd);

               ret = (Integer)notifyret;
            return ret;
    }

    /**
     * When not opted out, queues a non-modal dialog with one OK button labelled from the bundle.
     * notifyLater returns at once, so no answer comes back.
     */
    static private void OptoutDialog(String title, String msg,String OptOutPropName,int msgType)
    {
        String optout = OptionPaneUtils.getPersistedOptOut(OptOutPropName);
        if(optout.compareTo("false") == 0)
        {
        // Custom JOptionPane to show NarrowJcheckBox to auto size the gui width
        JOptionPane optionPane =OptionPaneUtils.getNarrowOptionPane(80);

        // set message and icon type
        optionPane.setMessage(msg);
            optionPane.setMessageType(msgType);

        JCheckBox jCheckBox = OptionPaneUtils.getCheckBox(optionPane, NbBundle.getMessage(DebugPopupMsgUtils.class, "WARN_DLG_OPTOUT_CHECKBOX"), null);
        jCheckBox.setName(OptOutPropName);

        JPanel panel = new JPanel();
        panel.add(jCheckBox);
       optionPane.setOptions(new Object[]{panel});
       FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
       layout.preferredLayoutSize(optionPane);
       layout.minimumLayoutSize(optionPane);
       panel.setLayout(layout);
       panel.doLayout();

        // show optout dialog without waiting for the result
        String Button = NbBundle.getMessage(DebugPopupMsgUtils.class, "BP_DLG_WARNING_OK_BUTTON");
        DialogDescriptor dd = new DialogDescriptor(optionPane, title, false, new Object[] {Button.toString()}, (Integer) (-1), DialogDescriptor.DEFAULT_ALIGN, null, null);
        DialogDisplayer.getDefault().notifyLater(dd);
        }
    }

    /**
     * Adds one label-and-box row per DebugPopupDlgOptions entry, fills each box from its items and
     * wires its combo object as listener, then shows a modal dialog. The caller reads the choice
     * from dlgOpt afterwards and gets the closing option as the return value.
     */
    static private int ComboDialog(String title, String msg, DebugPopupDlgOptions dlgOpt,int msgType,int buttons)
    {
        /* Narrow JOptionPane to auto size the gui width */
        JOptionPane optionPane =OptionPaneUtils.getNarrowOptionPane(80);
        // set message and icon type
        optionPane.setMessage(msg);
        optionPane.setMessageType(msgType);

        JPanel panel = new JPanel();
        FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
        layout.preferredLayoutSize(optionPane);
        layout.minimumLayoutSize(optionPane);
        panel.setLayout(layout);
        optionPane.setOptions(new Object[]{panel});

        for(int i=0;i<dlgOpt.getNumComboBoxes();i++)
          {
            JPanel panel2 = new JPanel();
                JComboBox jComboBox = OptionPaneUtils.getComboBox(optionPane);
                jComboBox.addActionListener(dlgOpt.comboBoxes.get(i));
                JLabel jlabel = OptionPaneUtils.getLabel(dlgOpt.comboBoxes.get(i).Label);
                for(String item : dlgOpt.comboBoxes.get(i).comboItems)
                {
                    jComboBox.addItem(item);
                }
                panel2.add(jlabel);
                panel2.add(jComboBox);
                panel.add( panel2);
          }

           panel.doLayout();

        // show combo dialog and return the result
           String Button = NbBundle.getMessage(DebugPopupMsgUtils.class, "BP_DLG_WARNING_OK_BUTTON");
        DialogDescriptor dd = new DialogDescriptor(optionPane, title, true, buttons, (Integer) (-1), DialogDescriptor.DEFAULT_ALIGN, null, null);
            Object notifyret = DialogDisplayer.getDefault().notify(dd);
            return (Integer)notifyret;
    }
    /**
     * Non-modal notice with an empty option panel; notifyLater queues it and the call returns
     * without waiting.
     */
    static private void DefaultDialog(String title, String msg,int msgType)
    {
                JOptionPane optionPane =OptionPaneUtils.getNarrowOptionPane(80);

                // set message and icon type
                optionPane.setMessage(msg);
                optionPane.setMessageType(msgType);

                JPanel panel = new JPanel();
                optionPane.setOptions(new Object[]{panel});
                FlowLayout layout = new FlowLayout(FlowLayout.LEADING);
                layout.preferredLayoutSize(optionPane);
                layout.minimumLayoutSize(optionPane);
                panel.setLayout(layout);
                panel.doLayout();

               // show dialog without waiting for the result
               DialogDescriptor dd = new DialogDescriptor(optionPane, title, false, NotifyDescriptor.DEFAULT_OPTION, (Integer) (-1), DialogDescriptor.DEFAULT_ALIGN, null, null);
               DialogDisplayer.getDefault().notifyLater(dd);
    }


     /* Public: method to output OptOutMessageSupport messages when project is known */
     static public int outputProjectSuppressiblePopupDlgMessage(String formattedMsg,
                                                   String title,
                                                   Project prj,
                                                   String suppressiblePropName,
                                                   String suppressibleProviderKey,
                                                   int dlgBoxType) {
            // Works only for MakeProject instances, because the suppression memo comes from the
            // make project; other projects and null return -1.
            if ( prj instanceof MakeProject ) {
                // Static callers can run before any instance has set the mediator, so it is looked
                // up here when needed.
                if (messageMediator == null)
                    messageMediator = Lookup.getDefault().lookup(MessageMediator.class);
            Message message = new Message(formattedMsg,
                                            title,
                                            suppressiblePropName,
                                            dlgBoxType);

                // A null message or a missing mediator also falls through to -1, and the Message
                // built above is discarded.
                if (formattedMsg != null && messageMediator != null) {
                        SuppressibleMessageMemo memo = ((MakeProject)prj).getSuppressibleMessageMemo();
                        // The suppression state is tied to this project's memo, keyed with
                        // "mdbDebugger" and the caller's provider key; handleMessage's result is
                        // returned unchanged.
                        message.makeSuppressible(memo, "mdbDebugger", suppressibleProviderKey);
                        return messageMediator.handleMessage(message,
                                12);
                }
            }
            return -1;
    }
}
