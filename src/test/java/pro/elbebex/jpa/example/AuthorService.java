package pro.elbebex.jpa.example;

import org.springframework.stereotype.Service;

import pro.elbebex.jpa.service.BaseServiceImpl;

/**
 * 作者服务
 */
@Service
public class AuthorService extends BaseServiceImpl<AuthorRepository, Author> {
}
