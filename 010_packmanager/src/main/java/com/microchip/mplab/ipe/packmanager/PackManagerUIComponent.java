/*
 * Hosts a JavaFX pack manager UI inside a NetBeans window by embedding a JFXPanel in a
 * TopComponent. Construction publishes the IPE name and version as system properties, creates the
 * panel, and queues the building of the PackManagerUI scene on the JavaFX thread. A single
 * instance is found through getComponent: opened windows are checked first, then a weak static
 * cache, then the window manager, and a new instance is created last. When the window is shown,
 * the panel is attached only if the shared advMode user parameter is true; otherwise a message
 * goes to the IPE output and the window closes. The public filter, tab and install methods forward
 * to packManagerUI through Platform.runLater.
 */
package com.microchip.mplab.ipe.packmanager;

import com.microchip.crownking.mplabinfo.DeviceSupport;
import com.microchip.mplab.ipelib.common.SharedData;
import com.microchip.packmanagerui.PackManagerUI;

import java.awt.BorderLayout;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Optional;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.JComponent;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

@TopComponent.Description(preferredID = PackManagerUIComponent.PREFERRED_ID, persistenceType = TopComponent.PERSISTENCE_NEVER)
public class PackManagerUIComponent extends TopComponent {

    /**
     * This ID is used both by the annotation above and by the findTopComponent lookup, so the two
     * must stay identical.
     */
    public static final String PREFERRED_ID = "PackManagerUI";

    public static enum PackManagerUITab {
        DFP, TOOLPACK, INSTALL_FROM_LOCAL;
    }
    /**
     * Holds the one instance weakly so it can be collected once nothing else refers to it;
     * findComponent and createComponent replace it when it is empty.
     */
    private static WeakReference<PackManagerUIComponent> component = new WeakReference<PackManagerUIComponent>(null);

    private JComponent content;
    /**
     * A single executor is shared by all instances and handed to each PackManagerUI in initScene_.
     */
    private static RequestProcessor requestProcessor = new RequestProcessor(PackManagerUIComponent.class);

    private PackManagerUI packManagerUI;

    /**
     * Only createComponent calls this constructor. The panel is built here, but it is not added to
     * the layout until componentShowing.
     */
    private PackManagerUIComponent() {
        this.setLayout(new BorderLayout());
        this.setName(Bundle.LBL_Tab_Title());
        init();
    }

    @Override
    protected void componentShowing() {
		// Boolean.parseBoolean treats anything other than "true" (ignoring case) as false, so a
		// missing parameter, which falls back to "false", blocks access.
		if(Boolean.parseBoolean(SharedData.getSingletonObject().getUserParameters().get(ShowPackManagerUIAction.ADVANCED_MODE, "false"))) {
			// Repeated showings would otherwise add the same panel again, so it is added only
			// while the window is still empty.
			if (this.getComponentCount() == 0) {
				this.add(content, BorderLayout.CENTER);
			}
			super.componentShowing();
		} else {
			InputOutput io = IOProvider.getDefault().getIO("IPE", false);
			io.setFocusTaken(true);
			io.getOut().println(ShowPackManagerUIAction.TEXT_RED + "Login to Advanced Mode to access Pack Manager UI" + ShowPackManagerUIAction.TEXT_RESET);
			io.getOut().close();
			// getComponent may return a different registered instance, or create one, so the close
			// targets whichever instance the lookup finds.
			if(getComponent().isOpened())
			   {
				getComponent().close();
			   }			
		}
    }

    @Override
    public void componentClosed() {
    }

    /**
     * The guard on content makes a second call do nothing, so the JFXPanel and its scene are
     * created at most once per instance.
     */
    private void init() {
        if (content != null) {
            return;
        }
        initAccessibility();
        initializeClientContext();
        initJFXPanel();
    }

    private void initAccessibility() {
        this.getAccessibleContext().setAccessibleDescription(getBundleString("ACS_PackManagerUI_DESC")); //NOI18N
    }

    /**
     * Both properties are set JVM-wide before the scene exists; each is set to an empty string
     * when no version info is available.
     */
    private static void initializeClientContext() {
        System.getProperties().setProperty("packmanagerui.componentid", getMPLABXName());
        System.getProperties().setProperty("packmanagerui.componentversion", getMPLABXIPEVersion());
    }

    private void initJFXPanel() {
        content = new JFXPanel();
        Platform.setImplicitExit(false); // keep the JavaFX runtime alive after its last window closes
        initScene();
    }

    private void initScene() {
        // The panel is created on the calling thread, but its scene, and the PackManagerUI itself,
        // must be built on the JavaFX thread, so initScene_ is queued there.
        final JFXPanel fxPanel = (JFXPanel) content;
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                initScene_(fxPanel);
            }
        });
    }

    private void initScene_(final JFXPanel fxPanel) {
        packManagerUI = new PackManagerUI();
        packManagerUI.setExecutor(requestProcessor);
        fxPanel.setScene(new Scene(packManagerUI.getRoot()));
    }

    /**
     * Opened windows are searched first, so an instance already in the registry wins over the weak
     * cache. When none is open, findComponent either reuses the cached instance or creates one, so
     * the result is not null.
     */
    public static PackManagerUIComponent getComponent() {
        PackManagerUIComponent pmuiComponent = null;

        for (TopComponent topComponent : TopComponent.getRegistry().getOpened()) {
            if (topComponent instanceof PackManagerUIComponent) {
                pmuiComponent = (PackManagerUIComponent) topComponent;
                break;
            }
        }

        if (pmuiComponent == null) {
            pmuiComponent = findComponent();
        }

        return pmuiComponent;
    }

    @Deprecated
    public static PackManagerUIComponent findComponent() {
        PackManagerUIComponent c = component.get();
        if (c == null) {
            TopComponent tc = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
            if (tc != null) {
                if (tc instanceof PackManagerUIComponent) {
                    c = (PackManagerUIComponent) tc;
                    component = new WeakReference<PackManagerUIComponent>(c);
                } else {
                    c = createComponent();
                }
            } else {
                c = createComponent();
            }
        }
        return c;
    }

    /**
     * Returns the live cached instance if there is one, so repeated calls do not create duplicate
     * windows.
     */
    public static PackManagerUIComponent createComponent() {
        PackManagerUIComponent c = component.get();
        if (c == null) {
            c = new PackManagerUIComponent();
            component = new WeakReference<PackManagerUIComponent>(c);
        }
        return c;
    }

    private String getBundleString(String key) {
        return NbBundle.getMessage(PackManagerUIComponent.class, key);
    }

    /**
     * Allows to programmatically set search text to be used for filtering
     * displayed DFPs
     *
     * @param searchText
     */
    public void filterPacks(String searchText) {
        // Platform.runLater runs tasks in the order they were posted, so a call made after
        // construction runs after initScene_ has set packManagerUI. The call returns before the
        // filter is applied.
        Platform.runLater(() -> packManagerUI.filterPacks(searchText));
    }

    /**
     * Allows to programmatically set search criteria to be used for filtering
     * displayed DFPs
     *
     * @param packName
     * @param packVendor
     * @param packVersion
     */
    public void filterPacks(String packName, String packVendor, String packVersion) {
        Platform.runLater(() -> packManagerUI.filterPacks(packName, packVendor, packVersion));
    }

    /**
     * Resets all search criteria to filter displayed packs
     */
    public void filterPacks() {
        Platform.runLater(() -> packManagerUI.filterPacks());
    }

    public void filterCompatiblePacks(String searchText) {
        Platform.runLater(() -> packManagerUI.filterCompatiblePacks(searchText));
    }

    public void filterCompatiblePacks() {
        Platform.runLater(() -> packManagerUI.filterCompatiblePacks());
    }
    
    public void filterNewPacks(String searchText) {
        Platform.runLater(() -> packManagerUI.filterNewPacks(searchText));
    }

    public void filterNewPacks() {
        Platform.runLater(() -> packManagerUI.filterNewPacks());
    }

    public void filterPackUpdates(String searchText) {
        Platform.runLater(() -> packManagerUI.filterPackUpdates(searchText));
    }
    
    public void filterPackUpdates() {
        Platform.runLater(() -> packManagerUI.filterPackUpdates());
    }
    
    public void setDfpsTabSelected() {
        Platform.runLater(() -> packManagerUI.setDfpsTabSelected());
    }

    public void installDfpFromLocalSource() {
        Platform.runLater(() -> packManagerUI.installDfpFromLocalSource());
    }

    public void setToolPacksTabSelected() {
        Platform.runLater(() -> packManagerUI.setToolPacksTabSelected());
    }

    public void installLatestCompatibleSupport(String deviceName, String toolName) {
        Platform.runLater(() -> packManagerUI.installLatestCompatibleSupport(deviceName, toolName));
    }

    public void installLatestCompatibleSupport(String deviceName) {
        Platform.runLater(() -> packManagerUI.installLatestCompatibleSupport(deviceName));
    }

    /**
     * Returns the key of the IPE version info entry, or an empty string when the info is absent or
     * its key is empty.
     */
    private static String getMPLABXName() {
        String mplabxName = "";
        Optional<Map.Entry<String, String>> mplabVersionInfo = DeviceSupport.getMPLABIPEVersionInfo();
        if (mplabVersionInfo.isPresent()) {
            mplabxName = mplabVersionInfo.get().getKey().isEmpty() ? mplabxName : mplabVersionInfo.get().getKey();
        }
        return mplabxName;
    }

    private static String getMPLABXIPEVersion() {
        String mplabxversion = "";
        Optional<Map.Entry<String, String>> mplabVersionInfo = DeviceSupport.getMPLABIPEVersionInfo();
        if (mplabVersionInfo.isPresent()) {
            // The value is taken only when the key is non-empty. For example, an entry with an
            // empty key and the value "1.0" yields "".
            mplabxversion = mplabVersionInfo.get().getKey().isEmpty() ? mplabxversion : mplabVersionInfo.get().getValue();
        }
        return mplabxversion;
    }

}
