/*
 * An empty class with no members, fields or behavior of its own.
 */
package org.dorrolin.ringdroidclone;

class EmptyPlaceholder {
}
