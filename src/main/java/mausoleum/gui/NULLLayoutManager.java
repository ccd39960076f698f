/*
 * A layout manager that moves nothing: components keep whatever bounds they already have, and the
 * container reports one fixed size, which setWidth and setHeight can change.
 */
package mausoleum.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class NULLLayoutManager implements LayoutManager {
    private final Dimension ivPrefSize;
    
    public NULLLayoutManager(int width, int height) {
        ivPrefSize = new Dimension(width, height); 
    }
    
    public void setWidth(int w) {
        ivPrefSize.width = w;
    }
    
    public void setHeight(int h) {
        ivPrefSize.height = h;
    }
    
    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}

    /**
     * Returns the same Dimension object for both preferred and minimum size, so a later setWidth
     * or setHeight also changes a value a caller already holds.
     */
    public Dimension preferredLayoutSize(Container parent) {
        return ivPrefSize;
    }

    public Dimension minimumLayoutSize(Container parent) {
        return ivPrefSize;
    }

    public void layoutContainer(Container parent) {
    }

}
