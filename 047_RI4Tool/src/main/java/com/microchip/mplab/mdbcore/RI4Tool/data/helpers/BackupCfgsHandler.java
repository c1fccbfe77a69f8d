/*
 * Pairs configuration regions with backup copies whose IDs carry a suffix, and adds mirrored
 * transfers so that writing a main config region also writes its backup. getConfigBackupInfo
 * builds a map from each main region's begin address to its backup's begin address and ID.
 * adjustForConfigBackups uses that map to extend an operation's transfer list. An empty suffix
 * yields an empty map, and the operation then comes back as an unchanged clone.
 */
package com.microchip.mplab.mdbcore.RI4Tool.data.helpers;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Region;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.OperationInfo;
import com.microchip.mplab.libs.RI4ToolsController.DataClasses.TransferInfo;
import com.microchip.mplab.libs.RI4ToolsController.MemoryTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.w3c.dom.Node;

public class BackupCfgsHandler {

    /**
     * ID suffix that marks a region as a backup. It is matched with endsWith when regions are
     * sorted, and with contains when transfers are filtered.
     */
    private final String backupSuffix;

    public BackupCfgsHandler(String suffix) {
        backupSuffix = suffix;
    }

    public Map<Long, Pair<Long, String>> getConfigBackupInfo(xPIC xpic) {
        Map<String, Long> backupRegions = new HashMap<String, Long>();
        Map<String, Long> mainRegions = new HashMap<String, Long>();
        Map<Long, Pair<Long, String>> backups = new HashMap<Long, Pair<Long, String>>();

        if (!backupSuffix.isEmpty()) {
            xMemoryPartition mp = null;
            //find the regions first
            for(int i = 0; i < 4; i++) {
                switch(i) {
                    case 0: mp = xpic.getMainPartition(); break;
                    case 1: mp = (xMemoryPartition) xpic.getIDOntoPartition().get("only"); break;
                    case 2: mp = (xMemoryPartition) xpic.getIDOntoPartition().get("first"); break;
                    case 3: mp = (xMemoryPartition) xpic.getIDOntoPartition().get("second"); break;
                    default: break;
                }

                if (mp != null) {
                    int size = mp.getDCRRegions().size();
                    for (int num = 0; num < size; num++) {
                        Region region = new Region(mp.getDCRRegions().get(num));
                        String id = region.getID();
                        if (id.endsWith(backupSuffix)) {
                            backupRegions.put(id, region.getBeginAddr());
                        } else {
                            mainRegions.put(id, region.getBeginAddr());
                        }
                    } //for num < size
                }//if mp != null
            }//for regions

            // A main region gets an entry only if a region named mainId plus the suffix exists;
            // main regions without a backup are left out.
            for(Map.Entry<String, Long> entry: mainRegions.entrySet()) {
                String mainKey = entry.getKey();
                String backupKey = mainKey+backupSuffix;
                Long backupVal = backupRegions.get(backupKey);
                if (backupVal != null) {
                    Long mainVal = entry.getValue();
                    backups.put(mainVal, new Pair(backupVal, backupKey));
                }
            }
        }
        return backups;
    }

    public OperationInfo adjustForConfigBackups(OperationInfo opInfo, Map<Long, Pair<Long, String>> backups) {
        OperationInfo retInfo = opInfo.Clone();
        if (!backups.isEmpty() && opInfo.HasMemType(MemoryTypes.Type.Cfg)) {
            List<TransferInfo>  addedTransfers = new ArrayList<TransferInfo>();
            Collection<TransferInfo> transfers = opInfo.GetTransfers();
            // Existing backup transfers are dropped here and rebuilt from the main transfers
            // below. If no main transfer matches, retInfo keeps the cloned original list,
            // including those backup transfers.
            transfers = transfers.stream().filter(t -> !t.regionId.contains(backupSuffix)).collect(Collectors.toList());
            for(TransferInfo transfer : transfers) {
                // A transfer matches only when its StartAddr equals a main region's begin address
                // exactly.
                Pair<Long, String> backup = backups.get(transfer.StartAddr);
                if (backup != null) {
                    TransferInfo newTransfer = transfer.Clone();
                    newTransfer.Mask = 4;
                    newTransfer.StartAddr = backup.first;
                    newTransfer.regionId = backup.second;
                    // The copy keeps the original length. For example, main transfer 0x1000-0x100F
                    // with its backup at 0x2000 gives 0x2000-0x200F.
                    newTransfer.EndAddr = transfer.EndAddr + (backup.first - transfer.StartAddr);
                    addedTransfers.add(newTransfer);
                }
            }
            if (!addedTransfers.isEmpty()) {
                transfers.addAll(addedTransfers);
                retInfo.SetTransfers(transfers);
            }
        }

        return retInfo;
    }
}
