package pro.elbebex.jpa.example;

import org.springframework.stereotype.Service;

import pro.elbebex.jpa.service.BaseServiceImpl;

/**
 * 书服务
 */
@Service
public class BookService extends BaseServiceImpl<BookRepository, Book> {
}
