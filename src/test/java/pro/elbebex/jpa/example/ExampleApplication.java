/*
 * Boots the Spring context, stores two authors and five books through the services, and prints the
 * result of one call for each kind of query. These cover filtered and ordered lists, a left join,
 * lookups by id and by condition, counting, paging, summing and grouping. It then deletes two
 * books by id, prints the count and closes the context.
 */
package pro.elbebex.jpa.example;

import java.util.Arrays;

import org.springframework.boot.Banner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

import pro.elbebex.jpa.query.QueryWrapper;

/**
 * 示例：保存几本书，再通过服务查询并打印结果
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        // Turning the banner off and setting root logging to warn keeps the console to the printed
        // results.
        ConfigurableApplicationContext context = new SpringApplicationBuilder(ExampleApplication.class)
                .bannerMode(Banner.Mode.OFF).properties("logging.level.root=warn").run(args);
        AuthorService authors = context.getBean(AuthorService.class);
        BookService books = context.getBean(BookService.class);

        Author lu = authors.save(new Author("Lu Xun", "CN"));
        Author austen = authors.save(new Author("Jane Austen", "UK"));
        Book first = books.save(new Book("Call to Arms", 30, "ON", lu));
        Book second = books.save(new Book("Wandering", 25, "OFF", lu));
        books.saveAll(Arrays.asList(new Book("Emma", 40, "ON", austen),
                new Book("Persuasion", 35, "ON", austen), new Book("Notes", 10, "ON", null)));

        // Status ON, an a in the title and an author from the list leave Call to Arms, Emma and
        // Persuasion before the or group on price is applied.
        System.out.println("getAll(eq, like, in, or, desc): " + books.getAll(new QueryWrapper<Book>()
                .eq("status", "ON").like("title", "a")
                .in("author", Arrays.asList(lu, austen))
                .or(o -> o.eq("price", 30).greaterThan("price", 36)).desc("title")));
        System.out.println("leftJoin author on country=UK, name like Jane: " + books.getAll(new QueryWrapper<Book>()
                .leftJoin("author", j -> j.on(o -> o.eq("country", "UK")).like("name", "Jane"))));
        System.out.println("getById(" + second.getId() + "): " + books.getById(second.getId()));
        System.out.println("getOne(title=Emma): " + books.getOne(new QueryWrapper<Book>().eq("title", "Emma")));
        System.out.println("count(author.name=Lu Xun): " + books.count(new QueryWrapper<Book>().eq("author.name", "Lu Xun")));
        // The page holds the two cheapest matching books, while getTotalElements counts every
        // matching row.
        Page<Book> page = books.page(PageRequest.of(0, 2), new QueryWrapper<Book>().asc("price"));
        System.out.println("page(0, 2, asc price): " + page.getContent() + " of " + page.getTotalElements());
        System.out.println("sum(price, status=ON): " + books.sum("price", new QueryWrapper<Book>().eq("status", "ON")));
        // Prints each status value once, in the ascending order the wrapper asks for.
        System.out.println("groupBy(status): " + books.groupBy(new QueryWrapper<Book>().asc("status"), "status"));
        books.deleteByIds(new Long[]{first.getId(), second.getId()});
        System.out.println("deleteByIds, then count(): " + books.count());
        context.close();
    }
}
