package com.microchip.mplab.nbide.embedded.makeproject.ui.utils;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.openide.util.NbBundle;

/**
 * A list of objects with buttons to add a new one, duplicate, rename, remove and make the selected
 * one the default. What each button does to an object is up to the subclass (addAction,
 * copyAction, editAction, removeAction, defaultAction); the panel keeps the list and the
 * selection. More buttons can be put between the standard ones.
 */
public abstract class ListEditorPanel<E> extends JPanel {

    protected Vector<E> listData;
    protected boolean isChanged;

    private final JList<E> list = new JList<>();
    private final JLabel listLabel = new JLabel();
    private final JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 4));
    private final JButton addButton = new JButton(NbBundle.getMessage(ListEditorPanel.class, "ADD_BUTTON_TXT"));
    private final JButton copyButton = new JButton(NbBundle.getMessage(ListEditorPanel.class, "COPY_BUTTON_TXT"));
    private final JButton editButton = new JButton(NbBundle.getMessage(ListEditorPanel.class, "EDIT_BUTTON_TXT"));
    private final JButton removeButton = new JButton(NbBundle.getMessage(ListEditorPanel.class, "REMOVE_BUTTON_TXT"));
    private final JButton defaultButton = new JButton(NbBundle.getMessage(ListEditorPanel.class, "DEFAULT_BUTTON_TXT"));
    private boolean allowedToRemoveAll = true;

    public ListEditorPanel(List<E> objects) {
        super(new BorderLayout(8, 4));
        // A copy, so the buttons never change the caller's list.
        listData = new Vector<>(objects);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setListData(listData);
        list.addListSelectionListener(e -> checkSelection());
        listLabel.setLabelFor(list);
        add(listLabel, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        for (JButton b : new JButton[]{addButton, copyButton, editButton, removeButton, defaultButton}) {
            buttonPanel.add(b);
        }
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttonPanel, BorderLayout.NORTH);
        add(east, BorderLayout.EAST);

        addButton.addActionListener(e -> {
            E o = addAction();
            if (o != null) {
                // The size before the add is the new object's index. With 3 objects, the new one
                // lands at index 3 and is selected.
                changed(listData.size(), () -> listData.add(o));
            }
        });
        copyButton.addActionListener(e -> {
            int i = getSelectedIndex();
            if (i >= 0) {
                E o = copyAction(listData.elementAt(i));
                if (o != null) {
                    changed(listData.size(), () -> listData.add(o));
                }
            }
        });
        editButton.addActionListener(e -> {
            int i = getSelectedIndex();
            if (i >= 0) {
                editAction(listData.elementAt(i));
                // Nothing is added or removed, but the list is redrawn and the edited object stays
                // selected.
                changed(i, () -> { });
            }
        });
        removeButton.addActionListener(e -> {
            int i = getSelectedIndex();
            if (i >= 0) {
                removeAction(listData.elementAt(i));
                listData.removeElementAt(i);
                // Selects the object that moved into the removed place, or the new last one.
                // Removing index 2 of 3 selects index 1, and removing the only object selects
                // nothing (-1).
                changed(Math.min(i, listData.size() - 1), () -> { });
            }
        });
        defaultButton.addActionListener(e -> {
            int i = getSelectedIndex();
            if (i >= 0) {
                defaultAction(listData.elementAt(i));
                changed(i, () -> { });
            }
        });
    }

    /**
     * The change runs before setData, so the list shows it when the selection is set. A negative
     * index leaves nothing selected.
     */
    private void changed(int select, Runnable change) {
        change.run();
        isChanged = true;
        setData(listData);
        if (select >= 0) {
            setSelectedIndex(select);
            ensureIndexIsVisible(select);
        }
        checkSelection();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        listLabel.setText(getListLabelText());
        listLabel.setDisplayedMnemonic(getListLabelMnemonic());
        // The first object is selected when the panel is first shown, so the buttons start
        // enabled.
        if (!listData.isEmpty() && getSelectedIndex() < 0) {
            setSelectedIndex(0);
        }
        checkSelection();
    }

    /**
     * A new object to add at the end, or null to add none.
     */
    public abstract E addAction();

    /**
     * A copy of the object to add at the end, or null to add none.
     */
    public abstract E copyAction(E o);

    /**
     * Renames (edits) the object in place.
     */
    public abstract void editAction(E o);

    /**
     * Called before the object leaves the list.
     */
    public abstract void removeAction(E o);

    /**
     * Makes the object the default one.
     */
    public abstract void defaultAction(E o);

    public abstract String getListLabelText();

    public abstract char getListLabelMnemonic();

    public Vector<E> getListData() {
        return listData;
    }

    public void setData(Vector<E> data) {
        listData = data;
        // The JList gets its own copy, so later changes to listData show only after the next
        // setData.
        list.setListData(new Vector<>(data));
        list.repaint();
    }

    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        list.setSelectedIndex(index);
    }

    public void ensureIndexIsVisible(int index) {
        list.ensureIndexIsVisible(index);
    }

    public JButton getDefaultButton() {
        return defaultButton;
    }

    /**
     * Whether the last object may be removed too.
     */
    public void setAllowedToRemoveAll(boolean allowed) {
        allowedToRemoveAll = allowed;
        checkSelection();
    }

    /**
     * Puts a button at the given place among the buttons (0 = first).
     */
    public void addExtraButton(JButton button, int index) {
        // An index past the end is clamped. For example, 10 with 5 buttons appends the button
        // last.
        buttonPanel.add(button, Math.min(index, buttonPanel.getComponentCount()));
        buttonPanel.revalidate();
    }

    /**
     * Enables the buttons that work on a selection only while there is one, and Remove only
     * while the last object may go.
     */
    protected void checkSelection() {
        checkSelection(getSelectedIndex());
    }

    protected void checkSelection(int index) {
        // Checked against listData, so an index the JList still shows after the data shrank counts
        // as no selection.
        boolean selected = index >= 0 && index < listData.size();
        copyButton.setEnabled(selected);
        editButton.setEnabled(selected);
        defaultButton.setEnabled(selected);
        // Remove stays enabled for the last object only when removing all is allowed.
        removeButton.setEnabled(selected && (allowedToRemoveAll || listData.size() > 1));
    }
}
