/*
 * Holds an XmSystem reference while acting as a SystemModule.Listener.
 */
package com.nordaren.core.sys;

class SystemRefHolder implements SystemModule.Listener {
    final XmSystem system;

    SystemRefHolder(XmSystem system) {
        this.system = system;
    }

}
