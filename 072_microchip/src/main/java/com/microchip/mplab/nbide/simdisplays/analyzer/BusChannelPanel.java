/*
 * Lets the user define buses as ordered groups of pins, using a bus list, a sorted list of pins
 * still available to the bus in focus, and an ordered list of the pins assigned to it, with
 * buttons to move pins across and reorder them. A map from bus name to pin-name array holds the
 * pins for each bus. The destination list is the editable copy for the one focused bus, and every
 * edit to it is written back through storeCurBusElements. Changing the bus selection runs
 * focusOnBus, which saves the old bus and then rebuilds both pin lists from the map and the full
 * pin list. Callers read the result through getSelectedBuses, which gives the bus order, and
 * getAllBusesAndElements, which gives the pins per bus.
 */
package com.microchip.mplab.nbide.simdisplays.analyzer;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.openide.DialogDescriptor;
import org.openide.util.NbBundle;

public class BusChannelPanel extends javax.swing.JPanel {

    /**
     * Bus names passed in by the caller. They seed both the map (through the chart) and the bus
     * list shown at start.
     */
    private final String[] m_BusChannels;
    /**
     * Pin names per bus, keyed by bus name. An entry can be null when the chart gives no pins for
     * a bus, and focusOnBus then shows an empty destination list.
     */
    private TreeMap<String, String[]> m_BusesElements;
    /**
     * Controller the full pin list is read from once, in the constructor.
     */
    private final SimulatorController m_pStimCtrl;
    private DialogDescriptor desc;
    /**
     * Every pin name. Each time focus changes, the available list is reset from this list and then
     * loses the pins of the focused bus.
     */
    private ArrayList<String> m_pinSignals;
    /**
     * Name of the bus whose pins the destination list shows, or null when no bus is in focus.
     * While it is null, edits to the destination list are shown but not recorded in the map.
     */
    private String m_curBus = null;

    /**
     * Appends values to a sorted model. A null array leaves the model as it is, and values already
     * present are skipped because the model is a set.
     */
    private void fillListModel(SortedListModel model, Object[] newValues) {
        if (newValues != null) {
            model.addAll(newValues);
        }
    }

    /**
     * Same as the sorted overload, but new values land after the existing ones in the order given.
     */
    private void fillListModel(UnsortedListModel model,
            Object[] newValues) {
        if (newValues != null) {
            model.addAll(newValues);
        }
    }

    /**
     * Replaces the whole content. A null array empties the model, so "no values" and "nothing
     * stored" both show as an empty list.
     */
    private void setListModel(SortedListModel model,
            Object[] newValues) {
        if (newValues == null) {
            model.clear();
        } else {
            model.setAll(newValues);
        }
    }

    /**
     * Ordered counterpart, used to load a bus's pin array. That array may be null for a bus the
     * map holds no pins for.
     */
    private void setListModel(UnsortedListModel model, Object[] newValues) {
        if (newValues == null) {
            model.clear();
        } else {
            model.setAll(newValues);
        }
    }

    /**
     * Copies the destination list, in its shown order, into the map under the focused bus. Every
     * change to the destination list calls this afterwards so the map matches the screen. With no
     * bus in focus it does nothing.
     */
    private void storeCurBusElements() {
        if (m_curBus != null) {
            m_BusesElements.put(m_curBus, destPinListModel.getElementNames());
        }
    }

    /**
     * Pins given back by the bus go into their sorted place in the available list.
     */
    public void addSourcePinElements(Object[] newValue) {
        fillListModel(sourcePinListModel, newValue);
    }

    /**
     * Appends pins to the focused bus and records the new order. For example, destination [A,B]
     * plus the values [C,A] gives [A,B,C], because A is already present.
     */
    public void addDestinationPinElements(Object[] newValue) {
        fillListModel(destPinListModel, newValue);
        storeCurBusElements();
    }

    /**
     * Adds names to the bus list only. A bus gets a map entry once storeCurBusElements runs while
     * that bus is in focus.
     */
    public void addBusElements(Object[] newValue) {
        fillListModel(busListModel, newValue);
    }

    private void clearSourcePinList() {
        sourcePinListModel.clear();
    }

    /**
     * The selected values are captured before any removal, because removing items changes what the
     * list holds. Removal is by value, so the loop order does not matter. The selection is cleared
     * afterwards so no stale indices point into the shorter list.
     */
    private void clearSourcePinSelected() {
        Object[] selected = sourcePinList.getSelectedValues();
        for (int i = selected.length - 1; i >= 0; i--) {
            sourcePinListModel.removeElement(selected[i]);
        }
        sourcePinList.getSelectionModel().clearSelection();
    }

    /**
     * Same as the source version, then records the shortened pin order for the focused bus.
     */
    private void clearDestinationPinSelected() {
        Object[] selected = destPinList.getSelectedValues();
        for (int i = selected.length - 1; i >= 0; i--) {
            destPinListModel.removeElement(selected[i]);
        }
        destPinList.getSelectionModel().clearSelection();
        storeCurBusElements();
    }

    /**
     * Removes the selected bus from both the list and the map. The bus list allows a single
     * selection, so this loop runs at most once.
     */
    private void clearBusSelected() {
        Object[] selected = busList.getSelectedValues();
        for (int i = selected.length - 1; i >= 0; i--) {
            busListModel.removeElement(selected[i]);
            m_BusesElements.remove((String) selected[i]);
        }
        // m_curBus must be null before the selection is cleared. Clearing fires
        // busListValueChanged, which calls focusOnBus(null), and that stores the focused bus
        // first. With the old name still set, it would write the removed bus back into the map.
        m_curBus = null;
        busList.getSelectionModel().clearSelection();
    }

    /**
     * Moves the selected pins to the top and reselects rows 0..n-1, where they now sit. Nothing
     * happens when there is no selection or when row 0 is selected. Example: [A,B,C,D] with rows 1
     * and 3 selected becomes [B,D,A,C], with rows 0 and 1 selected.
     */
    private void moveUpUpDestinationSelected() {
        int[] selected = destPinList.getSelectedIndices();
        if (selected.length == 0) return;
        if (selected[0] == 0) return;
        // Selection is held by index, so it is cleared before the reorder and set again at the
        // rows the items move to.
        destPinList.getSelectionModel().clearSelection();
        destPinListModel.moveUpUpElements(selected);
        destPinList.getSelectionModel().addSelectionInterval(0, selected.length - 1);
        storeCurBusElements();
    }

    /**
     * Moves each selected pin up one row and reselects it at index i-1. Example: [A,B,C,D] with
     * rows 1 and 2 selected becomes [B,C,A,D], with rows 0 and 1 selected. A selection that
     * includes row 0 is left where it is.
     */
    private void moveUpDestinationSelected() {
        int[] selected = destPinList.getSelectedIndices();
        if (selected.length == 0) return;
        if (selected[0] == 0) return;
        destPinList.getSelectionModel().clearSelection();
        destPinListModel.moveUpElements(selected);
        for (int i = 0; i < selected.length; i++) {
            destPinList.getSelectionModel().addSelectionInterval(selected[i] - 1, selected[i] - 1);
        }
        storeCurBusElements();
    }

    /**
     * Moves each selected pin down one row and reselects it at index i+1. Example: [A,B,C,D] with
     * rows 1 and 2 selected becomes [A,D,B,C], with rows 2 and 3 selected. Nothing moves when the
     * last row is selected.
     */
    private void moveDownDestinationSelected() {
        int[] selected = destPinList.getSelectedIndices();
        if (selected.length == 0) return;
        if (selected[selected.length-1] == destPinList.getModel().getSize() - 1)
            return;
        destPinList.getSelectionModel().clearSelection();
        destPinListModel.moveDownElements(selected);
        //Update selection indices 
        for (int i = 0; i < selected.length; i++) {
            destPinList.getSelectionModel().addSelectionInterval(selected[i] + 1, selected[i] + 1);
        }
        storeCurBusElements();
    }

    /**
     * Moves the selected pins to the bottom and reselects the last n rows. Example: [A,B,C,D] with
     * rows 0 and 2 selected becomes [B,D,A,C], with rows 2 and 3 selected.
     */
    private void moveDownDownDestinationSelected() {
        int[] selected = destPinList.getSelectedIndices();
        if (selected.length == 0) return;
        if (selected[selected.length-1] == destPinList.getModel().getSize() - 1)
            return;
        destPinList.getSelectionModel().clearSelection();
        destPinListModel.moveDownDownElements(selected);
        int last = destPinList.getModel().getSize() - 1;
        destPinList.getSelectionModel().addSelectionInterval(last - selected.length + 1, last);
        storeCurBusElements();
    }

    /**
     * Bus-list version of the move-to-top. It records nothing itself, because the map is keyed by
     * name and bus order is read from the list.
     */
    private void moveUpUpBusSelected() {
        int[] selected = busList.getSelectedIndices();
        if (selected.length == 0) return;
        if (selected[0] == 0) return;
        // Clearing the bus selection fires busListValueChanged, which saves the focused bus's pins
        // and leaves no bus in focus. Reselecting the moved bus below fires it again, and
        // focusOnBus reloads that bus.
        busList.getSelectionModel().clearSelection();
        busListModel.moveUpUpElements(selected);
        busList.getSelectionModel().addSelectionInterval(0, selected.length - 1);
    }

    /**
     * Moves the selected bus up one row. The same selection events as in the move-to-top save the
     * bus and then refocus it.
     */
    private void moveUpBusSelected() {
        int[] selected = busList.getSelectedIndices();
        if (selected.length == 0) return;
        if (selected[0] == 0) return;
        busList.getSelectionModel().clearSelection();
        busListModel.moveUpElements(selected);
        for (int i = 0; i < selected.length; i++) {
            busList.getSelectionModel().addSelectionInterval(selected[i] - 1, selected[i] - 1);
        }
    }

    /**
     * Moves the selected bus down one row and reselects it there.
     */
    private void moveDownBusSelected() {
        int[] selected = busList.getSelectedIndices();
        if (selected.length == 0) return;
        if (selected[selected.length-1] == busList.getModel().getSize() - 1)
            return;
        busList.getSelectionModel().clearSelection();
        busListModel.moveDownElements(selected);
        //Update selection indices 
        for (int i = 0; i < selected.length; i++) {
            busList.getSelectionModel().addSelectionInterval(selected[i] + 1, selected[i] + 1);
        }
    }

    /**
     * Moves the selected bus to the bottom and reselects the last row.
     */
    private void moveDownDownBusSelected() {
        int[] selected = busList.getSelectedIndices();
        if (selected.length == 0) return;
        if (selected[selected.length-1] == busList.getModel().getSize() - 1)
            return;
        busList.getSelectionModel().clearSelection();
        busListModel.moveDownDownElements(selected);
        int last = busList.getModel().getSize() - 1;
        busList.getSelectionModel().addSelectionInterval(last - selected.length + 1, last);
    }

    /**
     * Switches the pin lists to another bus. It saves the pins of the bus leaving focus, then
     * loads the new bus's stored pins into the destination list. It also resets the available list
     * to all pins minus those pins. Example: pins [P1,P2,P3] and a stored bus [P3,P1] give
     * destination [P3,P1] and available [P2]. A null name saves, drops focus and leaves both lists
     * as they are.
     */
    private void focusOnBus(String busName) {
        storeCurBusElements(); //save curBus state

        m_curBus = busName;
        //re-focus on new bus
        if (m_curBus == null) return;

        String[] busPinElements = m_BusesElements.get(m_curBus);
        setListModel(destPinListModel, busPinElements);
        setListModel(sourcePinListModel, m_pinSignals.toArray());
        // A bus with no stored pins leaves the available list holding every pin.
        if (busPinElements != null) {
            for (int i = busPinElements.length - 1; i >= 0; i--) {
                sourcePinListModel.removeElement(busPinElements[i]);
            }
            sourcePinList.getSelectionModel().clearSelection();
        }
        // Selects the bus and scrolls it into view. When the selection changes,
        // busListValueChanged runs this method again with the same name, which reloads the same
        // lists.
        busList.setSelectedValue(m_curBus, true);
    }

    /**
     * List model over a TreeSet, so elements show in natural order and each appears once. Elements
     * must be mutually comparable, and the panel only puts in pin names.
     */
    private static class SortedListModel extends AbstractListModel {

        SortedSet model;

        public SortedListModel() {
            model = new TreeSet();
        }

        public int getSize() {
            return model.size();
        }

        /**
         * Builds an array from the set on each call, so each lookup copies the whole set. An index
         * outside 0..size-1 throws ArrayIndexOutOfBoundsException.
         */
        public Object getElementAt(int index) {
            return model.toArray()[index];
        }

        /**
         * Fires a change only when the element was not already present.
         */
        public void add(String element) {
            if (model.add(element)) {
                fireContentsChanged(this, 0, getSize());
            }
        }

        /**
         * Fires a change even when every value was already present.
         */
        public void addAll(Object[] elements) {
            Collection c = Arrays.asList(elements);
            model.addAll(c);
            fireContentsChanged(this, 0, getSize());
        }

        public void clear() {
            model.clear();
            fireContentsChanged(this, 0, getSize());
        }

        /**
         * Clears and refills before a single change event, so the view sees only the final
         * content.
         */
        public void setAll(Object[] elements) {
            Collection c = Arrays.asList(elements);
            model.clear();
            model.addAll(c);
            fireContentsChanged(this, 0, getSize());
        }

        public boolean contains(Object element) {
            return model.contains(element);
        }

        /**
         * TreeSet.first throws NoSuchElementException when the set is empty, and lastElement
         * behaves the same way.
         */
        public Object firstElement() {
            return model.first();
        }

        public Iterator iterator() {
            return model.iterator();
        }

        public Object lastElement() {
            return model.last();
        }

        /**
         * Returns whether the element was present, and fires a change only when it was.
         */
        public boolean removeElement(Object element) {
            boolean removed = model.remove(element);
            if (removed) {
                fireContentsChanged(this, 0, getSize());
            }
            return removed;
        }
    }

    /**
     * List model over a LinkedHashSet, which keeps insertion order and rejects duplicates. A set
     * cannot insert at an index, so each reorder copies the elements to a list, rearranges them
     * and rebuilds the set.
     */
    private static class UnsortedListModel extends AbstractListModel {

        Set<Object> model;

        public UnsortedListModel() {
            model = new LinkedHashSet();
        }

        public int getSize() {
            return model.size();
        }

        public Object getElementAt(int index) {
            return model.toArray()[index];
        }

        public void add(Object element) {
            if (model.add(element)) {
                fireContentsChanged(this, 0, getSize());
            }
        }

        public void addAll(Object[] elements) {
            Collection c = Arrays.asList(elements);
            model.addAll(c);
            fireContentsChanged(this, 0, getSize());
        }

        public void clear() {
            model.clear();
            fireContentsChanged(this, 0, getSize());
        }

        public void setAll(Object[] elements) {
            Collection c = Arrays.asList(elements);
            model.clear();
            model.addAll(c);
            fireContentsChanged(this, 0, getSize());
        }

        public boolean contains(Object element) {
            return model.contains(element);
        }

        /**
         * Returns a new array in display order. This array is what goes into the map and what
         * getSelectedBuses returns. Storing a non-String element would make toArray throw
         * ArrayStoreException.
         */
        public String[] getElementNames() {
            return model.toArray(new String[model.size()]);
        }

        public Iterator iterator() {
            return model.iterator();
        }

        public boolean removeElement(Object element) {
            boolean removed = model.remove(element);
            if (removed) {
                fireContentsChanged(this, 0, getSize());
            }
            return removed;
        }

        /**
         * Indices must be ascending, as JList.getSelectedIndices gives them. They are removed from
         * last to first so the earlier indices still point at the right items. Each removed item
         * is prepended, so the moved block keeps its relative order. Example: [A,B,C,D] with [1,3]
         * removes D, then B, which gives moved [B,D] and remaining [A,C].
         */
        public void moveUpUpElements(int[] indices) {
            if (indices.length == 0) return;
            if (indices[0] == 0) return;
            List<Object> moved = new ArrayList();
            List<Object> remaining = new ArrayList(model);
            for (int i = indices.length - 1; i >= 0; i--) {
                Object item = remaining.remove(indices[i]);
                moved.add(0, item);
            }
            // clear fires no event. Each addAll fires one, and after the second the view shows the
            // full rebuilt order.
            model.clear();
            addAll(moved.toArray());
            addAll(remaining.toArray());
        }

        /**
         * Ascending order matters: each item is swapped with the row above it, which an earlier
         * move has already settled. Example: [A,B,C,D] with [1,2] moves B to 0 ([B,A,C,D]), then C
         * to 1 ([B,C,A,D]).
         */
        public void moveUpElements(int[] indices) {
            if (indices.length == 0) return;
            if (indices[0] == 0) return;
            List<Object> temp = new ArrayList(model);
            for (int i = 0; i < indices.length; i++) {
                Object item = temp.remove(indices[i]);
                temp.add(indices[i] - 1, item);
            }
            model.clear();
            addAll(temp.toArray());
        }

        /**
         * Descending order keeps a lower item from being pushed into a slot a higher item is about
         * to take. Example: [A,B,C,D] with [1,2] moves C to 3 ([A,B,D,C]), then B to 2
         * ([A,D,B,C]).
         */
        public void moveDownElements(int[] indices) {
            if (indices.length == 0) return;
            if (indices[indices.length-1] == model.size() - 1) return;
            List<Object> temp = new ArrayList(model);
            for (int i = indices.length - 1; i >= 0; i--) {
                Object item = temp.remove(indices[i]);
                temp.add(indices[i] + 1, item);
            }
            model.clear();
            addAll(temp.toArray());
        }

        /**
         * Same extraction as moveUpUpElements, but the moved block is appended after the remaining
         * items. Example: [A,B,C,D] with [0,2] gives remaining [B,D] and moved [A,C], so the
         * result is [B,D,A,C].
         */
        public void moveDownDownElements(int[] indices) {
            if (indices.length == 0) return;
            if (indices[indices.length-1] == model.size() - 1) return;
            List<Object> moved = new ArrayList();
            List<Object> remaining = new ArrayList(model);
            for (int i = indices.length - 1; i >= 0; i--) {
                Object item = remaining.remove(indices[i]);
                moved.add(0, item);
            }
            model.clear();
            addAll(remaining.toArray());
            addAll(moved.toArray());
        }
    }

    /**
     * initComponents must run first because it creates the list models and widgets the later steps
     * fill. The pin list is read before initPage because focusOnBus copies it into the available
     * list.
     */
    public BusChannelPanel(SimulatorController stimCtrl, String[] busChannels, Chart chart) {
        initComponents();
        m_pStimCtrl = stimCtrl;
        m_BusChannels = busChannels;
        m_pinSignals = m_pStimCtrl.getPins();
        initBusesElements(chart);
        initPage();
    }

    /**
     * Asks the chart for each bus's pins, and an entry may be null. The TreeMap orders keys by
     * name, so getAllBusesAndElements iterates in name order while getSelectedBuses follows the
     * list order. A repeated bus name keeps a single entry.
     */
    private void initBusesElements(Chart chart) {
        m_BusesElements = new TreeMap<String, String[]>();
        int numBuses = m_BusChannels.length;
        for (int i = 0; i < numBuses; i++) {
            String busName = m_BusChannels[i];
            String[] busPinElements = chart.getChannelBusPinElements(busName);
            m_BusesElements.put(busName, busPinElements);
        }
    }

    private void initPage() {
        // The add-bus button starts disabled. After that, the listener keeps it enabled only while
        // the text field holds a name not already in the bus list, and it rechecks on each insert
        // or removal.
        addButtonBus.setEnabled(false);
        Document doc = textNewBus.getDocument();
        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                Document doc = e.getDocument();
                validateAddButton(doc);
            }

            public void removeUpdate(DocumentEvent e) {
                Document doc = e.getDocument();
                validateAddButton(doc);
            }

            // changedUpdate reports attribute changes, which leave the text as it is, so there is
            // nothing to recheck.
            public void changedUpdate(DocumentEvent e) {
            }

            private void validateAddButton(Document doc) {
                try {
                    // The range 0..getLength covers exactly the document, so BadLocationException
                    // is not expected here. If it occurred, the button state would stay unchanged.
                    String line = doc.getText(0, doc.getLength());
                    if (busListModel.contains(line)) {
                        addButtonBus.setEnabled(false);
                    } else {
                        addButtonBus.setEnabled(true);
                    }
                } catch (BadLocationException ex) {
                }
            }
        });

        // Filling the bus list selects nothing, and the focusOnBus call below then selects and
        // loads the first bus.
        setListModel(busListModel, m_BusChannels);

        if (m_BusChannels.length > 0) {
            focusOnBus(m_BusChannels[0]);
        } else {
            // With no buses, both pin lists stay empty, so no pins are offered until a bus is
            // added and focused.
            setListModel(destPinListModel, null);
            setListModel(sourcePinListModel, null);
        }
    }

    /**
     * requestFocusInWindow only asks for focus. The field gets it only if its window can take
     * focus.
     */
    public void focusOnNewBusTextbox() {
        textNewBus.requestFocusInWindow();
    }

    public void setDialogDescriptor(DialogDescriptor desc) {
        this.desc = desc;
    }

    /**
     * Bus names in the order shown, including buses that have no stored pins.
     */
    String[] getSelectedBuses() {
        return busListModel.getElementNames();
    }

    /**
     * Returns the map itself, so changes made by the caller act on the panel's state. A bus added
     * in the panel appears here only after its pins were stored while it was in focus.
     */
    TreeMap<String, String[]> getAllBusesAndElements() {
        return m_BusesElements;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        // Each model is created before its JList, so the list is bound to it from construction.
        // Buses and assigned pins use the ordered model, and available pins use the sorted one.
        busListModel = new BusChannelPanel.UnsortedListModel();
        busList = new javax.swing.JList(busListModel);
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        destPinListModel = new BusChannelPanel.UnsortedListModel();
        destPinList = new javax.swing.JList(destPinListModel);
        addButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        upButton = new javax.swing.JButton();
        downButton = new javax.swing.JButton();
        topButton = new javax.swing.JButton();
        bottomButton = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        sourcePinListModel = new BusChannelPanel.SortedListModel();
        sourcePinList = new javax.swing.JList(sourcePinListModel);
        jLabel3 = new javax.swing.JLabel();
        downButtonBus = new javax.swing.JButton();
        upButtonBus = new javax.swing.JButton();
        topButtonBus = new javax.swing.JButton();
        bottomButtonBus = new javax.swing.JButton();
        textNewBus = new javax.swing.JTextField();
        addButtonBus = new javax.swing.JButton();
        removeButtonBus = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();

        setPreferredSize(new java.awt.Dimension(596, 270));

        // Only one bus is in focus at a time. The pin lists keep JList's default multiple-interval
        // selection, which the pin move methods handle as blocks.
        busList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        busList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                busListMouseClicked(evt);
            }
        });
        // Every selection change, including clearing the selection, reaches focusOnBus through
        // busListValueChanged.
        busList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                busListValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(busList);

        // Label texts come from the resource bundle of this class's package.
        jLabel1.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.jLabel1.text")); // NOI18N

        jLabel2.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.jLabel2.text")); // NOI18N

        destPinList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                destPinListMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(destPinList);

        // Button icons are loaded from classpath resources.
        addButton.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/forward.png"))); // NOI18N
        addButton.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.addButton.text")); // NOI18N
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        removeButton.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/back.png"))); // NOI18N
        removeButton.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.removeButton.text")); // NOI18N
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        upButton.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/up.png"))); // NOI18N
        upButton.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.upButton.text")); // NOI18N
        upButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        downButton.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/down.png"))); // NOI18N
        downButton.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.downButton.text")); // NOI18N
        downButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        downButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });

        topButton.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/upup.png"))); // NOI18N
        topButton.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.topButton.text")); // NOI18N
        topButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                topButtonActionPerformed(evt);
            }
        });

        bottomButton.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/downdown.png"))); // NOI18N
        bottomButton.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.bottomButton.text")); // NOI18N
        bottomButton.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        bottomButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bottomButtonActionPerformed(evt);
            }
        });

        sourcePinList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                sourcePinListMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(sourcePinList);

        jLabel3.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.jLabel3.text")); // NOI18N

        downButtonBus.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/down.png"))); // NOI18N
        downButtonBus.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.downButtonBus.text")); // NOI18N
        downButtonBus.setToolTipText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.downButtonBus.toolTipText")); // NOI18N
        downButtonBus.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        downButtonBus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downButtonBusActionPerformed(evt);
            }
        });

        upButtonBus.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/up.png"))); // NOI18N
        upButtonBus.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.upButtonBus.text")); // NOI18N
        upButtonBus.setToolTipText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.upButtonBus.toolTipText")); // NOI18N
        upButtonBus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upButtonBusActionPerformed(evt);
            }
        });

        topButtonBus.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/upup.png"))); // NOI18N
        topButtonBus.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.topButtonBus.text")); // NOI18N
        topButtonBus.setToolTipText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.topButtonBus.toolTipText")); // NOI18N
        topButtonBus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                topButtonBusActionPerformed(evt);
            }
        });

        bottomButtonBus.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/downdown.png"))); // NOI18N
        bottomButtonBus.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.bottomButtonBus.text")); // NOI18N
        bottomButtonBus.setToolTipText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.bottomButtonBus.toolTipText")); // NOI18N
        bottomButtonBus.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        bottomButtonBus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bottomButtonBusActionPerformed(evt);
            }
        });

        // The initial text is set before initPage attaches the document listener. So the add-bus
        // button stays disabled until the text is edited, even if the initial text is a new name.
        textNewBus.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.textNewBus.text")); // NOI18N
        textNewBus.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                textNewBusKeyPressed(evt);
            }
        });

        addButtonBus.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/new.png"))); // NOI18N
        addButtonBus.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.addButtonBus.text")); // NOI18N
        addButtonBus.setToolTipText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.addButtonBus.toolTipText")); // NOI18N
        addButtonBus.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        addButtonBus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonBusActionPerformed(evt);
            }
        });

        removeButtonBus.setIcon(new ImageIcon(getClass().getResource("/com/microchip/mplab/nbide/simdisplays/resources/remove.png"))); // NOI18N
        removeButtonBus.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.removeButtonBus.text")); // NOI18N
        removeButtonBus.setToolTipText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.removeButtonBus.toolTipText")); // NOI18N
        removeButtonBus.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        removeButtonBus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonBusActionPerformed(evt);
            }
        });

        jLabel4.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.jLabel4.text")); // NOI18N

        jLabel5.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.jLabel5.text")); // NOI18N

        jLabel6.setText(NbBundle.getMessage(BusChannelPanel.class, "BusChannelPanel.jLabel6.text")); // NOI18N

        // Left to right, the layout places the bus column (label, list, name field), the bus
        // buttons, the available-pin list, the add and remove buttons, the assigned-pin list and
        // its reorder buttons.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(textNewBus, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                                .addGap(5, 5, 5)))                    
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(topButtonBus, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE)
                            .addComponent(upButtonBus, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE)
                            .addComponent(bottomButtonBus, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE)
                            .addComponent(removeButtonBus, 0, 0, Short.MAX_VALUE)
                            .addComponent(downButtonBus, GroupLayout.PREFERRED_SIZE, 26, Short.MAX_VALUE)                    
                            .addComponent(addButtonBus, 0, 0, Short.MAX_VALUE))
                        .addGap(31, 31, 31))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))                
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(144, 144, 144)
                        .addComponent(jLabel2))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                                .addComponent(removeButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel5)
                            .addComponent(jLabel6))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(topButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                            .addComponent(upButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)                            
                            .addComponent(downButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                            .addComponent(bottomButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))))
                .addGap(11, 11, 11))
        );
        // The reorder buttons of the assigned-pin list sit in their own vertical group, offset 63
        // pixels from the top, apart from the list rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                    .addComponent(jLabel3))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addGap(58, 58, 58)
                        .addComponent(addButton)
                        .addGap(11, 11, 11)
                        .addComponent(removeButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 68, Short.MAX_VALUE)
                        .addComponent(jLabel6))
                    .addComponent(jScrollPane3, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(topButtonBus)
                            .addGap(11, 11, 11)
                            .addComponent(upButtonBus)
                            .addGap(10, 10, 10)
                            .addComponent(removeButtonBus, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(downButtonBus)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(bottomButtonBus))
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel4)
                        .addGap(5, 5, 5)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(addButtonBus)
                            .addComponent(textNewBus, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE))
                    )
                    .addComponent(jScrollPane2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE))
                .addGap(25, 25, 25))
            .addGroup(layout.createSequentialGroup()
                .addGap(63, 63, 63)
                .addComponent(topButton)
                .addGap(11, 11, 11)
                .addComponent(upButton)
                .addGap(11, 11, 11)                
                .addComponent(downButton)
                .addGap(11, 11, 11)
                .addComponent(bottomButton)
                .addContainerGap(74, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Appends the selected available pins to the focused bus in their sorted display order.
     * addDestinationPinElements stores the result before the pins leave the available list.
     */
    private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        Object[] selected = sourcePinList.getSelectedValues();
        addDestinationPinElements(selected);
        clearSourcePinSelected();
    }//GEN-LAST:event_addButtonActionPerformed

    /**
     * Sends the selected assigned pins back to the sorted available list.
     * clearDestinationPinSelected then drops them from the bus and stores the new order.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        Object[] selected = destPinList.getSelectedValues();
        addSourcePinElements(selected);
        clearDestinationPinSelected();
    }//GEN-LAST:event_removeButtonActionPerformed

    private void topButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_topButtonActionPerformed
        moveUpUpDestinationSelected();
    }//GEN-LAST:event_topButtonActionPerformed

    private void upButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upButtonActionPerformed
        moveUpDestinationSelected();
    }//GEN-LAST:event_upButtonActionPerformed

    private void downButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downButtonActionPerformed
        moveDownDestinationSelected();
    }//GEN-LAST:event_downButtonActionPerformed

    private void bottomButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bottomButtonActionPerformed
        moveDownDownDestinationSelected();
    }//GEN-LAST:event_bottomButtonActionPerformed

    private void busListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_busListMouseClicked
    }//GEN-LAST:event_busListMouseClicked

    /**
     * By the time of a double click, the first click has already selected the row, so the clicked
     * pin is among the values moved back to the available list.
     */
    private void destPinListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_destPinListMouseClicked
        if (evt.getClickCount() == 2) {
            Object[] selected = destPinList.getSelectedValues();
            addSourcePinElements(selected);
            clearDestinationPinSelected();
        }
    }//GEN-LAST:event_destPinListMouseClicked

    /**
     * On a double click, the selected available pins, including the clicked one, are assigned to
     * the focused bus, just as with the add button.
     */
    private void sourcePinListMouseClicked(MouseEvent evt) {//GEN-FIRST:event_sourcePinListMouseClicked
        if (evt.getClickCount() == 2) {
            Object[] selected = sourcePinList.getSelectedValues();
            addDestinationPinElements(selected);
            clearSourcePinSelected();
        }
    }//GEN-LAST:event_sourcePinListMouseClicked

    private void downButtonBusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downButtonBusActionPerformed
        moveDownBusSelected();
    }//GEN-LAST:event_downButtonBusActionPerformed

    private void upButtonBusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upButtonBusActionPerformed
        moveUpBusSelected();
    }//GEN-LAST:event_upButtonBusActionPerformed

    private void topButtonBusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_topButtonBusActionPerformed
        moveUpUpBusSelected();
    }//GEN-LAST:event_topButtonBusActionPerformed

    private void bottomButtonBusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_bottomButtonBusActionPerformed
        moveDownDownBusSelected();
    }//GEN-LAST:event_bottomButtonBusActionPerformed

    /**
     * A name already in the bus list only clears the field. A new name is appended and focused:
     * the old bus is saved, the destination list empties and every pin is offered.
     */
    private void addButtonBusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonBusActionPerformed
        String newBus = textNewBus.getText();
        if (busListModel.contains(newBus)) {
            textNewBus.setText("");
            return;
        }
        busListModel.add(newBus);
        textNewBus.setText("");

        focusOnBus(newBus);
    }//GEN-LAST:event_addButtonBusActionPerformed

    /**
     * Selecting row 0 fires busListValueChanged, which focuses the first remaining bus. When none
     * remain, both pin lists are emptied here, because focusOnBus(null) leaves them as they were.
     */
    private void removeButtonBusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonBusActionPerformed
        clearBusSelected();
        if (busListModel.getSize() > 0) {
            busList.setSelectedIndex(0);
        } else {
            setListModel(destPinListModel, null);
            setListModel(sourcePinListModel, null);
        }
    }//GEN-LAST:event_removeButtonBusActionPerformed

    /**
     * Enter appends the typed name to the bus list without focusing it, and the set skips a name
     * already present. Clearing the text makes the document listener recheck the add button.
     */
    private void textNewBusKeyPressed(KeyEvent evt) {//GEN-FIRST:event_textNewBusKeyPressed
        int key = evt.getKeyCode();
        if (key == KeyEvent.VK_ENTER) {
            String newBus = textNewBus.getText();
            busListModel.add(newBus);
            textNewBus.setText("");
        }
    }//GEN-LAST:event_textNewBusKeyPressed

    /**
     * getSelectedValue is null when nothing is selected. focusOnBus treats that as "save the
     * focused bus and drop focus".
     */
    private void busListValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_busListValueChanged
        String busName = (String) busList.getSelectedValue();
        focusOnBus(busName);
    }//GEN-LAST:event_busListValueChanged
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addButton;
    private javax.swing.JButton addButtonBus;
    private javax.swing.JButton bottomButton;
    private javax.swing.JButton bottomButtonBus;
    private javax.swing.JList busList;
    /**
     * Ordered model holding the bus names, whose order getSelectedBuses returns.
     */
    private BusChannelPanel.UnsortedListModel busListModel;
    private javax.swing.JList destPinList;
    /**
     * Ordered model holding the pins of the focused bus, whose content storeCurBusElements copies
     * into the map.
     */
    private BusChannelPanel.UnsortedListModel destPinListModel;
    private javax.swing.JButton downButton;
    private javax.swing.JButton downButtonBus;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JButton removeButton;
    private javax.swing.JButton removeButtonBus;
    private javax.swing.JList sourcePinList;
    /**
     * Sorted model holding pins not assigned to the focused bus.
     */
    private BusChannelPanel.SortedListModel sourcePinListModel;
    private javax.swing.JTextField textNewBus;
    private javax.swing.JButton topButton;
    private javax.swing.JButton topButtonBus;
    private javax.swing.JButton upButton;
    private javax.swing.JButton upButtonBus;
    // End of variables declaration//GEN-END:variables
}
