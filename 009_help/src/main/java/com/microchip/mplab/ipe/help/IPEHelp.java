/*
 * Acts as a help handler registered both as a Help and as a HelpCtx displayer at position 10. It
 * turns a context's help ID into a single keyword lookup and hands that to OpenHelp. showHelp asks
 * the context to display itself, which can reach display here. If that fails, or OpenHelp later
 * reports failure through its callback, the context goes to the first other Help in the global
 * lookup. The activeContext field holds the context being shown so that a nested call for the same
 * object returns at once.
 */
package com.microchip.mplab.ipe.help;

import com.microchip.mplab.ipe.help.request.HelpRequest;
import com.microchip.mplab.ipe.help.request.HelpRequestMaker;
import com.microchip.mplab.ipe.help.request.tools.OpenHelp;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ChangeListener;

import org.netbeans.api.javahelp.Help;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * Main IPE Help provider.
 */
@ServiceProviders({
    @ServiceProvider(service = Help.class, position = 10),
    @ServiceProvider(service = HelpCtx.Displayer.class, position = 10)})
public class IPEHelp extends Help implements HelpCtx.Displayer {
    // Wraps the keyword in a one-element list with a single keyword-lookup request; no fallback
    // variants are added.
    public static List<HelpRequest> getHelpRequests(String keyword) {
        return Collections.singletonList(HelpRequestMaker.makeFromKeyword(keyword));
    }
    
    private HelpCtx activeContext = null;
    
    // Accepts every ID, so no topic is ruled out before an attempt to show it.
    public Boolean isValidID(String id, boolean showmaster) {
        return true;
    }
    
    @Override
    public void showHelp(HelpCtx ctx, boolean showmaster) {
        // Reference comparison: a nested call for the context object already in progress returns
        // without displaying anything.
        if (activeContext == ctx) {
            return;
        } else {
            activeContext = ctx;
            
            boolean displayWorked = ctx.display();
            if (!displayWorked) {
                showNextHelp(ctx, showmaster);
            }
            
            // Cleared after the attempt so the same context can be shown again later.
            activeContext = null;
        }
    }
    
    private void showNextHelp(HelpCtx ctx, boolean showmaster) {
        Collection<? extends Help> helps = Lookup.getDefault().lookupAll(Help.class);
        for (Help help : helps) {
            // Forwards to the first provider that is not this one and stops; lookup order follows
            // the registration positions.
            if (help != this) {
                help.showHelp(ctx, showmaster);
                break;
            }
        }
    }

    @Override
    public boolean display(HelpCtx ctx) {
        String topic = ctx.getHelpID();
        String keyword = topic;
        List<HelpRequest> requests = getHelpRequests(keyword);
        // display returns true whatever the outcome; a false result in the callback falls back to
        // another Help with showmaster set to true.
        OpenHelp.openHelp(requests, false, success -> {
                    if (!success) {
                        showNextHelp(ctx, true);
                    }
        });
        return true;
    }
    
    public void addChangeListener(ChangeListener cl) {}

    public void removeChangeListener(ChangeListener cl) {}
}
