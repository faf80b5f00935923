/*
 * Test entity for a book's author, with a generated id, name and country; queries reach its fields
 * by name through joins and dotted paths.
 */
package pro.elbebex.jpa.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * 示例实体：作者
 */
@Entity
public class Author {
    @Id
    @GeneratedValue
    private Long id;
    private String name;
    private String country;

    public Author() {
    }

    public Author(String name, String country) {
        this.name = name;
        this.country = country;
    }
}
