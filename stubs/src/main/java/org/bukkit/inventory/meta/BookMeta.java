// Stand-in for the Paper server API, which no registry here serves: only the members the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

/**
 * The meta of a written book: its pages, title and author.
 */
public class BookMeta extends ItemMeta {
    private List<Component> pages = new ArrayList<>();
    private String title;
    private String author;

    public List<Component> pages() {
        return List.copyOf(pages);
    }

    public BookMeta pages(List<Component> newPages) {
        pages = new ArrayList<>(newPages);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public BookMeta clone() {
        BookMeta copy = (BookMeta) super.clone();
        copy.pages = new ArrayList<>(pages);
        return copy;
    }
}
