/*
 * Test entity for a book, holding a title, price, status and many-to-one author, any of which may
 * be null; the queries refer to these fields by name.
 */
package pro.elbebex.jpa.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * 示例实体：书，多对一关联作者
 */
@Entity
public class Book {
    @Id
    @GeneratedValue
    private Long id;
    private String title;
    private Integer price;
    private String status;
    @ManyToOne
    private Author author;

    public Book() {
    }

    public Book(String title, Integer price, String status, Author author) {
        this.title = title;
        this.price = price;
        this.status = status;
        this.author = author;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
