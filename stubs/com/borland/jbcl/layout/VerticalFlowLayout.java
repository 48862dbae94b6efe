package com.borland.jbcl.layout;

import java.awt.GridLayout;

/**
 * Stand-in for JBuilder's vertical flow layout: stacks the components top to bottom in one
 * column, handing the work on to the JDK's GridLayout.
 */
public class VerticalFlowLayout extends GridLayout {
    private static final long serialVersionUID = 1L;

    public VerticalFlowLayout() {
        super(0, 1);
    }
}
