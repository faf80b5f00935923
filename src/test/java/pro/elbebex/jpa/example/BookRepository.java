package pro.elbebex.jpa.example;

import pro.elbebex.jpa.repository.BaseRepository;

/**
 * 书仓库
 */
public interface BookRepository extends BaseRepository<Book> {
}
