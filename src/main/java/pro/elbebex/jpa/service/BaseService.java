/*
 * Declares a generic service contract that pairs a repository type T with its entity type K. It
 * covers saving and updating single entities or batches, deleting by entity, Long id or a group of
 * ids, counting, listing, single lookups, paging and summing one column. Most of these can be
 * filtered by a Specification. Callers deal only with entities and conditions, while the
 * implementation forwards to the repository or builds Criteria queries itself.
 */
package pro.elbebex.jpa.service;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

import pro.elbebex.jpa.repository.BaseRepository;

/**
 * T must be a BaseRepository of K, so an implementation can hand K entities and Specification<K>
 * conditions straight to it; the raw Iterable parameters carry no element type, so the compiler
 * does not check what they contain.
 */
public interface BaseService<T extends BaseRepository<K>,K>{
    /**
     * 保存一个实体到数据库
     * @param entity
     * @return
     */
    K save(K entity);

    /**
     * 保存多个实体
     * @param entitys
     * @return
     */
    List<K> saveAll(Iterable entitys);

    /**
     * 删除
     * @param entity
     */
    void delete(K entity);

    /**
     * 根据主键删除
     * @param id
     */
    void deleteById(Long id);

    /**
     * 根据id数组删除
     * @param ids
     */
    void deleteByIds(Iterable ids);

    /**
     * 根据id数组删除
     * @param ids
     */
    <P extends Serializable> void deleteByIds(P[] ids);
    /**
     * 根据实体类更新，实体类中必须有id
     * @param entity
     * @return
     */
    K update(K entity);

    /**
     * 更新多个
     * @param entitys
     * @return
     */
    List<K> updateAll(Iterable entitys);

    /**
     * 实体不存在就插入，存在则更新
     * @param entity
     * @return
     */
    K saveOrUpdate(K entity);

    /**
     * 统计全部数量
     * @return
     */
    long count();

    /**
     * 按条件统计数量
     * @param wrapper
     * @return
     */
    long count(Specification<K> wrapper);

    /**
     * 查询列表
     * @return
     */
    List<K> getAll();

    /**
     * 根据条件查询列表
     * 构造器为空则查询全部
     * @return
     */
    List<K> getAll(Specification<K> wrapper);

    /**
     * 通过主键获取单个实体
     * @param id
     * @return
     */
    K getById(Long id);
    /**
     * 根据条件查询一条记录
     * @return
     */
    K getOne(Specification<K> wrapper);
    /**
     * 分页查询
     * @param page 分页对象
     * @return
     */
    Page<K> page(Pageable page, Specification<K> wrapper);
    /**
     * 分页查询
     * @return
     */
    Page<K> page(Pageable page);

    /**
     *
     * @param column 列
     * @param wrapper 条件
     * @return
     */
    double sum(String column,Specification<K> wrapper);


}
