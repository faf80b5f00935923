/*
 * Shared repository type combining Spring Data JPA CRUD, paging and Specification queries with
 * Serializable IDs; @NoRepositoryBean keeps Spring from instantiating it directly.
 */
package pro.elbebex.jpa.repository;

import java.io.Serializable;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface  BaseRepository <T> extends JpaRepository<T, Serializable>, JpaSpecificationExecutor<T>{
   /**
    * 继承后，自动有了基础的增删改查
    */
}
