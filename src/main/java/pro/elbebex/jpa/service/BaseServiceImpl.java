/*
 * Implements the service contract with two injected fields. The repository of type T handles CRUD,
 * counting, listing and paging, which this class forwards to it almost unchanged. The
 * EntityManager is used by sum and groupBy to build Criteria tuple queries by hand. Both query
 * builders find the entity class through getEntityClass, which reads the concrete subclass's
 * generic type arguments, so a subclass must fix K as a real class. No state is kept besides the
 * two injected fields.
 */
package pro.elbebex.jpa.service;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Tuple;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;

import pro.elbebex.jpa.query.QueryWrapper;
import pro.elbebex.jpa.repository.BaseRepository;

/**
 * 通用查询封装（适用于简单的查询多条件）
 * @param <T>
 */
public abstract class BaseServiceImpl<T extends BaseRepository<K>, K> implements BaseService<T, K> {
    /**
     * 通过注解注入entityManager用来写复杂语句
     */
    @Autowired
    protected EntityManager entityManager;
    /**子类自动注入泛型baseRepository类**/
    @Autowired
    protected T baseRepository;

    /**
     * 保存一个实体到数据库
     *
     * @param entity
     * @return
     */
    @Override
    public K save(K entity) {
        // Spring Data's save inserts a new entity or merges an existing one and returns the
        // managed instance, which callers should keep using instead of the argument.
        return baseRepository.save(entity);
    }

    /**
     * 保存多个实体
     *
     * @param entitys
     * @return
     */
    @Override
    public List<K> saveAll(Iterable entitys) {
        // The raw Iterable is passed through unchecked; the returned list holds the saved
        // instances.
        return baseRepository.saveAll(entitys);
    }

    /**
     * 删除
     *
     * @param entity
     */
    @Override
    public void delete(K entity) {
        baseRepository.delete(entity);
    }

    /**
     * 根据主键删除
     *
     * @param id
     */
    @Override
    public void deleteById(Long id) {
        // Long is Serializable, so it matches the repository's ID type directly.
        baseRepository.deleteById(id);
    }

    /**
     * 根据id数组删除
     *
     * @param ids
     */
    @Override
    public void deleteByIds(Iterable ids) {
        // ids is a raw Iterable, so the types of its elements are not checked at compile time.
        baseRepository.deleteAllById(ids);
    }

    /**
     * 根据id数组删除
     *
     * @param ids
     */
    @Override
    public <P extends Serializable> void deleteByIds(P[] ids) {
        // An array is not Iterable, so the ids are copied into a list for deleteAllById; an empty
        // array gives an empty list and deletes nothing.
        ArrayList<Serializable> idList = new ArrayList<>();
        for (P id : ids) {
            idList.add(id);
        }
        baseRepository.deleteAllById(idList);
    }

    /**
     * 根据实体类更新，实体类中必须有id
     *
     * @param entity
     * @return
     */
    @Override
    public K update(K entity) {
        // Same call as save: the id inside the entity is what makes save update an existing row,
        // and an entity without an id is inserted instead.
        return baseRepository.save(entity);
    }

    /**
     * 更新多个
     *
     * @param entitys
     * @return
     */
    @Override
    public List<K> updateAll(Iterable entitys) {
        return baseRepository.saveAll(entitys);
    }

    /**
     * 实体不存在就插入，存在则更新
     *
     * @param entity
     * @return
     */
    @Override
    public K saveOrUpdate(K entity) {
        // Identical to save and update; the insert-or-update choice is made entirely by the
        // repository's save.
        return baseRepository.save(entity);
    }

    /**
     * 统计全部数量
     *
     * @return
     */
    @Override
    public long count() {
        return baseRepository.count();
    }

    /**
     * 按条件统计数量
     *
     * @param wrapper
     * @return
     */
    @Override
    public long count(Specification<K> wrapper) {
        // Counts only the rows that match the Specification.
        return baseRepository.count(wrapper);
    }

    /**
     * 查询列表
     *
     * @return
     */
    @Override
    public List<K> getAll() {
        return baseRepository.findAll();
    }

    /**
     * 根据条件查询列表构造器为空则查询全部
     *
     * @param wrapper
     * @return
     */
    @Override
    public List<K> getAll(Specification<K> wrapper) {
        return baseRepository.findAll(wrapper);
    }

    /**
     * 通过主键获取单个实体
     *
     * @param id
     * @return
     */
    @Override
    public K getById(Long id) {
        // Unwraps the Optional so callers get null rather than an empty Optional when no row has
        // this id.
        Optional<K> optional = baseRepository.findById(id);
        if (optional.isPresent()) {
            return optional.get();
        }
        return null;
    }

    /**
     * 根据条件查询一条记录
     *
     * @param wrapper
     * @return
     */
    @Override
    public K getOne(Specification<K> wrapper) {
        // Loads every matching row and returns the first, or null when none match; with several
        // matches, which one comes first depends on the database's row order, since no sort is
        // applied.
        List<K> all = baseRepository.findAll(wrapper);
        if(all.size()>0){
            return all.get(0);
        }
        return null;
    }

    /**
     * 分页查询
     *
     * @param page    分页对象
     * @param wrapper
     * @return
     */
    @Override
    public Page<K> page(Pageable page, Specification<K> wrapper) {
        return baseRepository.findAll(wrapper, page);
    }

    /**
     * 分页查询
     *
     * @param page
     * @return
     */
    @Override
    public Page<K> page(Pageable page) {
        // Passes a new QueryWrapper as the condition so the same findAll taking a Specification
        // and a Pageable can serve unfiltered paging.
        return baseRepository.findAll(new QueryWrapper(), page);
    }
    /**
     * 求和
     * @param column 列
     * @param wrapper 条件
     * @return
     */
    @Override
    public double sum(String column, Specification<K> wrapper) {
        // column is an entity attribute name resolved by root.get, not a database column name; the
        // query selects SUM of that attribute over the rows matching wrapper, as a one-value
        // tuple.
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Tuple> query = builder.createTupleQuery();
        Root root = query.from(getEntityClass());
        query.where(wrapper.toPredicate(root, query, builder));
        query.multiselect(builder.sum(root.get(column)));
        TypedQuery<Tuple> typedQuery=entityManager.createQuery(query);
        Tuple result = typedQuery.getSingleResult();
        // SUM over zero matching rows yields null, which is reported as 0.
        if(result.get(0)==null){
            return 0;
        }
        // 整型列求和返回Long/Integer，统一按Number转换
        return ((Number) result.get(0)).doubleValue();
    }
    /**
     * 分组查询
     * @param columns
     * @return
     */
    public <S> List<S> groupBy(Specification<K> wrapper,String ...columns){
        // Builds SELECT c1, c2, ... GROUP BY c1, c2, ... over the entity, using the same Path
        // object in both lists for each column.
        CriteriaBuilder builder = entityManager.getCriteriaBuilder();
        CriteriaQuery<Tuple> query = builder.createTupleQuery();
        Root root = query.from(getEntityClass());
        query.where(wrapper.toPredicate(root, query, builder));
        List<Selection<?>> select=new ArrayList<>();
        List<Expression<?>> groupBy=new ArrayList<>();
        for(String column:columns){
            Path path=root.get(column);
            select.add(path);
            groupBy.add(path);
        }
       query.multiselect(select);
       query.groupBy(groupBy);
        TypedQuery<Tuple> typedQuery=entityManager.createQuery(query);
        List<Tuple> resultList = typedQuery.getResultList();
        // Only the first value of each tuple is kept, cast unchecked to S; for example
        // groupBy(spec, "status") returns each distinct status once, while with two columns a
        // first-column value repeats once per distinct second-column value.
        List<S> collect = resultList.stream().map(tuple -> (S) tuple.get(0)).collect(Collectors.toList());
        return collect;
    }
    //通过反射得到实体类
    public Class getEntityClass(){
        // The runtime class must extend BaseServiceImpl directly with concrete type arguments: for
        // class UserService extends BaseServiceImpl<UserRepository, User>, index 1 gives
        // User.class, and in any other case the casts fail.
        Class clz = this.getClass();
        // 获取该类带有泛型的父类
        ParameterizedType parameterizedType = (ParameterizedType) clz.getGenericSuperclass();
        Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
        // 获取第二个泛型K
        Type type = actualTypeArguments[1];
        return (Class) type;
    }


}
