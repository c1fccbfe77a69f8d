/*
 * Supplies the name, location, type ID and language list for a NetBeans debugger session, naming
 * it after the executable of the ProjectActionEvent found in the session's context.
 */
package com.microchip.mplab.debugger.mdb;

import com.microchip.mplab.nbide.embedded.makeproject.api.ProjectActionEvent;

import java.util.logging.Logger;

import org.netbeans.spi.debugger.ContextProvider;
import org.netbeans.spi.debugger.SessionProvider;
import org.openide.util.NbBundle;

/**
 * This class implements the provider of MDB session.
 *
 */
@SessionProvider.Registration(path = "MdbSessionProvider")
public class MdbSessionProvider extends SessionProvider {

    //Descriptions can be retrieved from the resources.
	private String sessionName = NbBundle.getMessage(MdbSessionProvider.class, "CTL_MDB_SESSION");
    private final String[] supportedLanguages = {"C++", "C"};    
    private final ProjectActionEvent projectActionEvent;

    private static final Logger log = Logger.getLogger("mdb.logger");

    public MdbSessionProvider(ContextProvider contextProvider) {
         // Null when the context holds no ProjectActionEvent; getSessionName then falls back to
         // the bundle name.
         this.projectActionEvent = contextProvider.lookupFirst(null, ProjectActionEvent.class);
         log.fine("MdbSessionProvider<Init>:");
    }
    
    @Override
	public String getSessionName() {
        String sn = null;
        if(projectActionEvent != null){
            sn = projectActionEvent.getExecutable();
        }           
        // With no executable the stored name is returned. A path longer than 8 characters is cut
        // after its last '/': "/a/b/app.elf" (12 characters) becomes "app.elf". A non-empty result
        // replaces the stored name.
        if (sn == null)
            return sessionName;
        //Is there a better, cross-platform way to extract the file name?
        if( (sn.length()>8) && (sn.lastIndexOf('/')>=0) )            
            sn = sn.substring(sn.lastIndexOf('/')+1);
        if(sn.length()>0){
            sessionName = sn;
        }
        return sessionName;
    }

    @Override
    public String getLocationName() {
        return "localhost"; //NOI18N
    }
    
    @Override
    public String getTypeID() {
        return "MdbSession"; //NOI18N
    }

    @Override
    public Object[] getServices() {
        // The language names are returned as the session's services.
        return supportedLanguages;
    }


}
