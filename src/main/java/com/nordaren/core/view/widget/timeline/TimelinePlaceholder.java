/*
 * An empty package-private class with no members or behaviour.
 */
package com.nordaren.core.view.widget.timeline;

class TimelinePlaceholder {
}
