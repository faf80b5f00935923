package pro.elbebex.jpa.example;

import pro.elbebex.jpa.repository.BaseRepository;

/**
 * 作者仓库
 */
public interface AuthorRepository extends BaseRepository<Author> {
}
