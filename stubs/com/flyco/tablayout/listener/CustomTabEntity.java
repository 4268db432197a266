// Stand-in for FlycoTabLayout (com.flyco.tablayout): what one tab shows; only the title is drawn here.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();
}
