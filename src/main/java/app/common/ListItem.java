/*
 * Lets a row object name its kind, which BookmarkAdapter.kindOf reads to choose a holder.
 */
package app.common;

/**
 * A row of a mixed list; the kind names the row type.
 */
public interface ListItem {

    String getKind();
}
