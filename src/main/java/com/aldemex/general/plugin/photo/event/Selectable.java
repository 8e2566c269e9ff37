package com.aldemex.general.plugin.photo.event;

import com.aldemex.general.plugin.photo.entity.Photo;

/**
 * Selection state keyed by Photo items. Toggling the same item twice returns it to its previous
 * state, and getSelectedItemCount counts the selected items.
 */
public interface Selectable {

    /**
     * Toggle the selection status of the given item
     */
    void toggleSelection(Photo item);

    /**
     * Clear all selected items
     */
    void clearSelection();

    /**
     * Check whether the given item is selected
     *
     * @return true if the item is selected, false otherwise
     */
    boolean isSelected(Photo item);

    /**
     * Get number of selected items
     *
     * @return count of selected items
     */
    int getSelectedItemCount();
}
