/*
 * Integration tests that boot the example Spring application and check the query wrapper and
 * service methods against real rows. Before each test, saveRows clears both tables and stores two
 * authors and four books. It keeps the books in fields a to d so tests can edit, delete or look
 * them up by id. Each assertion compares the titles a query returns, as a set or in order, with
 * the titles its condition should select.
 */
package pro.elbebex.jpa;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

import pro.elbebex.jpa.example.Author;
import pro.elbebex.jpa.example.AuthorRepository;
import pro.elbebex.jpa.example.AuthorService;
import pro.elbebex.jpa.example.Book;
import pro.elbebex.jpa.example.BookRepository;
import pro.elbebex.jpa.example.BookService;
import pro.elbebex.jpa.example.ExampleApplication;
import pro.elbebex.jpa.query.QueryWrapper;

@SpringBootTest(classes = ExampleApplication.class)
class JpaLibraryTest {
    @Autowired
    BookService books;
    @Autowired
    AuthorService authors;
    @Autowired
    BookRepository bookRepository;
    @Autowired
    AuthorRepository authorRepository;

    /**
     * Books a and b are by Lu Xun and priced 30 and 25, c is by Jane Austen at 40, and d has
     * neither status nor author at 10; every expected title set below follows from these values.
     */
    Book a, b, c, d;

    @BeforeEach
    void saveRows() {
        // Books are removed first because each book row points at its author, so removing authors
        // while books remain would break that reference.
        bookRepository.deleteAll();
        authorRepository.deleteAll();
        Author lu = authors.save(new Author("Lu Xun", "CN"));
        Author austen = authors.save(new Author("Jane Austen", "UK"));
        a = books.save(new Book("Call to Arms", 30, "ON", lu));
        b = books.save(new Book("Wandering", 25, "OFF", lu));
        c = books.save(new Book("Emma", 40, "ON", austen));
        d = books.save(new Book("Notes on Emma", 10, null, null));
    }

    private Set<String> titles(List<Book> list) {
        return list.stream().map(Book::getTitle).collect(Collectors.toSet());
    }

    private Set<String> titles(QueryWrapper<Book> wrapper) {
        return titles(books.getAll(wrapper));
    }

    /**
     * Keeps the result order, unlike the set helpers, so it is used only where asc or desc is
     * checked.
     */
    private List<String> ordered(QueryWrapper<Book> wrapper) {
        return books.getAll(wrapper).stream().map(Book::getTitle).collect(Collectors.toList());
    }

    private Set<String> set(String... titles) {
        return new HashSet<>(asList(titles));
    }

    @Test
    void conditionsFilterRows() {
        assertEquals(set("Call to Arms", "Emma"), titles(new QueryWrapper<Book>().eq("status", "ON")));
        assertEquals(set("Wandering"), titles(new QueryWrapper<Book>().notEq("status", "ON")));
        assertEquals(set("Wandering", "Emma"), titles(new QueryWrapper<Book>().in("price", asList(25, 40))));
        assertEquals(set("Call to Arms", "Notes on Emma"), titles(new QueryWrapper<Book>().notIn("price", asList(25, 40))));
        assertEquals(set("Wandering"), titles(new QueryWrapper<Book>().like("title", "an")));
        // leftLike selects titles ending in a (Emma, Notes on Emma), rightLike selects titles
        // starting with Em, and like above matches anywhere, so only Wandering contains an.
        assertEquals(set("Emma", "Notes on Emma"), titles(new QueryWrapper<Book>().leftLike("title", "a")));
        assertEquals(set("Emma"), titles(new QueryWrapper<Book>().rightLike("title", "Em")));
        assertEquals(set("Emma"), titles(new QueryWrapper<Book>().greaterThan("price", 30)));
        assertEquals(set("Notes on Emma"), titles(new QueryWrapper<Book>().lessThan("price", 25)));
        assertEquals(set("Notes on Emma"), titles(new QueryWrapper<Book>().isNull("status")));
        assertEquals(set("Call to Arms", "Wandering", "Emma"), titles(new QueryWrapper<Book>().isNotNull("author")));
        // A dotted path reaches through the author relation, so only Emma by Jane Austen matches.
        assertEquals(set("Emma"), titles(new QueryWrapper<Book>().eq("author.name", "Jane Austen")));
    }

    @Test
    void nullValuesAndEmptyNotInRules() {
        // With a null value, eq is expected to act as is-null and notEq as is-not-null, and an
        // empty notIn list should leave all four rows.
        assertEquals(set("Notes on Emma"), titles(new QueryWrapper<Book>().eq("status", null)));
        assertEquals(set("Call to Arms", "Wandering", "Emma"), titles(new QueryWrapper<Book>().notEq("status", null)));
        assertEquals(4, books.getAll(new QueryWrapper<Book>().notIn("price", Collections.emptyList())).size());
    }

    @Test
    void orGroupAndCondition() {
        // The or group keeps books priced 25 or 40 (Wandering, Emma), and the status ON condition
        // then drops Wandering.
        QueryWrapper<Book> wrapper = new QueryWrapper<Book>()
                .or(o -> o.eq("price", 25).eq("price", 40)).and().eq("status", "ON");
        assertEquals(set("Emma"), titles(wrapper));
        // An empty or group, alone or inside a left join, must add no restriction.
        assertEquals(set("Call to Arms", "Emma"), titles(new QueryWrapper<Book>().or(o -> { }).eq("status", "ON")));
        assertEquals(4, books.getAll(new QueryWrapper<Book>().leftJoin("author", j -> j.or(o -> { }))).size());
    }

    @Test
    void ascAndDescOrderRows() {
        // Prices 10, 25, 30, 40 give this order; by title descending, W comes before N, E and C.
        assertEquals(asList("Notes on Emma", "Wandering", "Call to Arms", "Emma"), ordered(new QueryWrapper<Book>().asc("price")));
        assertEquals(asList("Wandering", "Notes on Emma", "Emma", "Call to Arms"), ordered(new QueryWrapper<Book>().desc("title")));
    }

    @Test
    void leftJoinOnAndWhereConditions() {
        // The on condition limits which author joins, not which book is kept: Lu Xun's books join
        // nothing, so their joined name is null and they pass, as does the authorless book.
        assertEquals(set("Call to Arms", "Wandering", "Notes on Emma"), titles(new QueryWrapper<Book>()
                .leftJoin("author", j -> j.on(o -> o.eq("country", "UK")).isNull("name"))));
        // onMainTable puts the book's status into the join condition: Wandering is OFF, so its
        // author does not join and isNotNull name drops it.
        assertEquals(set("Call to Arms", "Emma"), titles(new QueryWrapper<Book>()
                .leftJoin("author", j -> j.onMainTable(m -> m.eq("status", "ON")).isNotNull("name"))));
        assertEquals(set("Emma", "Notes on Emma"), titles(new QueryWrapper<Book>()
                .leftJoin("author", j -> j.or(o -> o.eq("country", "UK").isNull("name")))));
        // A plain condition in the join lambda filters rows by the joined author, keeping only Lu
        // Xun's books.
        assertEquals(set("Call to Arms", "Wandering"), titles(new QueryWrapper<Book>()
                .leftJoin("author", j -> j.eq("country", "CN"))));
    }

    @Test
    void customizeRunsOnQuery() {
        QueryWrapper<Book> wrapper = new QueryWrapper<>();
        // The inner join made by the customizer drops the book that has no author.
        wrapper.customize((root, query, builder) -> root.join("author"));
        assertEquals(set("Call to Arms", "Wandering", "Emma"), titles(wrapper));
    }

    @Test
    void saveAndUpdate() {
        assertNotNull(books.save(new Book("New", 5, "ON", null)).getId());
        books.saveAll(asList(new Book("S1", 1, "ON", null), new Book("S2", 2, "ON", null)));
        a.setTitle("A2");
        books.update(a);
        b.setTitle("B2");
        c.setTitle("C2");
        books.updateAll(asList(b, c));
        d.setTitle("D2");
        // d already has an id, so saveOrUpdate updates it in place, while Fresh is inserted; the
        // final set has no Notes on Emma, so no copy of d was added.
        books.saveOrUpdate(d);
        books.saveOrUpdate(new Book("Fresh", 3, "ON", null));
        assertEquals(set("New", "S1", "S2", "A2", "B2", "C2", "D2", "Fresh"), titles(books.getAll()));
    }

    @Test
    void deleteRows() {
        books.delete(a);
        books.deleteById(b.getId());
        books.deleteByIds(asList(c.getId()));
        assertEquals(set("Notes on Emma"), titles(books.getAll()));
        books.deleteByIds(new Long[]{d.getId()});
        assertEquals(0, books.count());
        // Deleting an id that no longer exists is expected to throw rather than do nothing.
        assertThrows(EmptyResultDataAccessException.class, () -> books.deleteById(a.getId()));
    }

    @Test
    void readRows() {
        assertEquals(set("Call to Arms", "Wandering", "Emma", "Notes on Emma"), titles(books.getAll()));
        assertEquals("Wandering", books.getById(b.getId()).getTitle());
        assertEquals("Emma", books.getOne(new QueryWrapper<Book>().eq("price", 40)).getTitle());
        assertEquals(4, books.count());
        assertEquals(2, books.count(new QueryWrapper<Book>().eq("status", "ON")));
        // Missing rows come back as null from getById and getOne rather than throwing.
        assertNull(books.getById(-1L));
        assertNull(books.getOne(new QueryWrapper<Book>().eq("price", 99)));
    }

    @Test
    void pageRows() {
        // Page index 1 of size 3 over prices 10, 25, 30, 40 holds only the fourth row, Emma, while
        // the total still counts all four.
        Page<Book> all = books.page(PageRequest.of(1, 3, Sort.by("price")));
        assertEquals(set("Emma"), titles(all.getContent()));
        assertEquals(4, all.getTotalElements());
        // Only Call to Arms (30) and Emma (40) are ON, so page 0 of size 1 by price holds Call to
        // Arms.
        Page<Book> on = books.page(PageRequest.of(0, 1, Sort.by("price")), new QueryWrapper<Book>().eq("status", "ON"));
        assertEquals(set("Call to Arms"), titles(on.getContent()));
        assertEquals(2, on.getTotalElements());
    }

    @Test
    void sumColumn() {
        // ON books cost 30 and 40, giving 70.0; with no matching rows, the sum is expected to be
        // 0.0, not null.
        assertEquals(70.0, books.sum("price", new QueryWrapper<Book>().eq("status", "ON")));
        assertEquals(0.0, books.sum("price", new QueryWrapper<Book>().eq("price", 99)));
    }

    @Test
    void groupByColumn() {
        // isNotNull drops d's null status, and the size check shows that each status appears only
        // once.
        List<String> statuses = books.groupBy(new QueryWrapper<Book>().isNotNull("status"), "status");
        assertEquals(set("ON", "OFF"), new HashSet<>(statuses));
        assertEquals(2, statuses.size());
    }
}
