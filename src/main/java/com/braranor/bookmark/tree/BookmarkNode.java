package com.braranor.bookmark.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the bookmark tree. A node without a parent is a root.
 */

public class BookmarkNode {
    /**
     * Identity used to link nodes: a node becomes the parent of every node whose folderId equals
     * this id.
     */
    private long id;
    /**
     * Id of the containing folder; a node is attached under the node whose id matches this value.
     */
    private long folderId = 0;
    private String title;
    private boolean expanded = false;
    private int defaultIcon;
    private int icon;
    private List<BookmarkNode> children = new ArrayList<>();

    private BookmarkNode parent;

    public BookmarkNode() {
    }

    public BookmarkNode(long id, long folderId, String title) {
        this.id = id;
        this.folderId = folderId;
        this.title = title;
    }

    public int getDefaultIcon() {
        return defaultIcon;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getId() {
        return id;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public List<BookmarkNode> getChildren() {
        return children;
    }

    public void setParent(BookmarkNode parent) {
        this.parent = parent;
    }

    /**
     * @return true if it's a root node.
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * A root has no parent and so is never reported as having an expanded parent.
     */
    public boolean isParentExpanded() {
        return parent == null ? false : parent.isExpanded();
    }

    /**
     * @return true if it's a leaf node.
     */
    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * @return the depth of this node counting from the root.
     */
    public int getDepth() {
        // Recursive walk up the parent chain; a root is 0, its child 1, a grandchild 2.
        return parent == null ? 0 : parent.getDepth() + 1;
    }

    /**
     * set if the node is in expanded state; collapsing also collapses all children.
     */
    public void setExpanded(boolean expanded) {
        // Expanding affects only this node, so children keep their own state and reopen as they
        // were left.
        this.expanded = expanded;
        // Collapsing cascades down the whole subtree, so reopening a folder shows its subfolders
        // closed.
        if (!expanded) {
            for (BookmarkNode temp : this.children) {
                temp.setExpanded(expanded);
            }
        }
    }
}
