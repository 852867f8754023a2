/* Stand-in for the chat service's SDK (not rebuilt): receives the chat manager's events. */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
