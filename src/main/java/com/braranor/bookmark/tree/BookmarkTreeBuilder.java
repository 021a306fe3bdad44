/*
 * Turns flat Bookmark records into linked BookmarkNode trees and flattens them into a depth-first
 * list. buildTree creates and links nodes, takes parentless ones as roots, then walks each root
 * recursively, expanding nodes up to the requested level. filterVisible later drops nodes whose
 * parent is collapsed, and folder icons follow each node's children and expanded state.
 */
package com.braranor.bookmark.tree;

import com.braranor.browser.res.R;
import com.braranor.sumebrowser.core.db.Bookmark;

import java.util.ArrayList;
import java.util.List;

public class BookmarkTreeBuilder {

    /**
     * @param bookmarkList the bookmarks to arrange as a tree
     * @param level - nodes up to this depth are expanded, 1 expands only the root nodes.
     * @return the tree in a list
     */
    public static List<BookmarkNode> buildTree(List<Bookmark> bookmarkList, int level) {
        List<BookmarkNode> result = new ArrayList<>();
        List<BookmarkNode> temp = createNodes(bookmarkList);
        List<BookmarkNode> roots = getRootNodes(temp);
        for (BookmarkNode node : roots) {
            // Counting starts at 1, so roots are level 1.
            collectNodes(result, node, level, 1);
        }

        return result;
    }

    private static void collectNodes(List<BookmarkNode> result, BookmarkNode root, int maxLevel, int currentLevel) {
        result.add(root);
        // With level 2, roots and their children are expanded and grandchildren stay collapsed;
        // level 0 or less expands nothing.
        if (maxLevel >= currentLevel) {
            root.setExpanded(true);
        }

        if (!root.isLeaf()) {
            for (int i = 0; i < root.getChildren().size(); i++) {
                collectNodes(result, root.getChildren().get(i), maxLevel, currentLevel + 1);
            }
        }
    }

    private static List<BookmarkNode> getRootNodes(List<BookmarkNode> nodes) {
        List<BookmarkNode> result = new ArrayList<>();
        for (BookmarkNode node : nodes) {
            if (node.isRoot()) {
                result.add(node);
            }
        }

        return result;
    }


    private static List<BookmarkNode> createNodes(List<Bookmark> bookmarkList) {
        List<BookmarkNode> nodes = new ArrayList<>();
        for (Bookmark bean : bookmarkList) {
            long id = bean.getId();
            long folderId = bean.getFolderId();
            String title = bean.getTitle();
            nodes.add(new BookmarkNode(id, folderId, title));
        }

        // Each pair is compared once but checked in both directions, so a child may come before or
        // after its parent in the input. A node whose folderId matches several ids joins each of
        // those children lists but keeps only the last parent set.
        for (int i = 0; i < nodes.size(); i++) {
            BookmarkNode val1 = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                BookmarkNode val2 = nodes.get(j);
                if (val2.getFolderId() == val1.getId()) {
                    val1.getChildren().add(val2);
                    val2.setParent(val1);
                } else if (val2.getId() == val1.getFolderId()) {
                    val2.getChildren().add(val1);
                    val1.setParent(val2);
                }
            }
        }

        // Expansion is applied later in collectNodes, so at this point every node gets
        // folder_close.
        for (BookmarkNode node : nodes) {
            applyFolderIcon(node);
        }

        return nodes;
    }

    private static void applyFolderIcon(BookmarkNode node) {
        if (node.getChildren().size() > 0 && node.isExpanded()) {
            node.setIcon(R.drawable.folder_open);
        } else if (node.getChildren().size() > 0 && !node.isExpanded()) {
            node.setIcon(R.drawable.folder_close);
        } else {
            node.setIcon(R.drawable.folder_close);
        }
    }

    /*
     * keep root nodes and nodes whose parent is expanded
     * */
    public static List<BookmarkNode> filterVisible(List<BookmarkNode> allNodes) {
        List<BookmarkNode> list = new ArrayList<>();
        for (BookmarkNode bookmarkNode : allNodes) {
            // A root is kept even when collapsed; only a non-root's direct parent flag is checked.
            if (!bookmarkNode.isRoot() && !bookmarkNode.isParentExpanded()) {
                continue;
            }
            // Expansion from buildTree is now in place, so an expanded folder with children gets
            // folder_open here.
            applyFolderIcon(bookmarkNode);
            list.add(bookmarkNode);
        }
        return list;
    }
}
