/*
 * Implements Spring Data's Specification by recording each condition as a lambda in a queue and
 * replaying the lambdas only when toPredicate receives the root, query and builder. Each replay
 * writes into a fresh ExpressionHolder, which gathers WHERE predicates and ORDER BY entries;
 * toPredicate then installs both on the query itself and returns its restriction. Nested or groups
 * and leftJoin blocks build child wrappers (QueryWrapper or JoinQueryWrapper) during replay and
 * merge their predicates back into the parent holder. An optional Customize callback runs before
 * any queued condition.
 */
package pro.elbebex.jpa.query;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.data.jpa.domain.Specification;

/**
 * 查询条件<T>
 * @param <T>
 */
public class QueryWrapper<T> implements Specification<T> {

    /**
     * 记录动态的条件，在拿到 root，query，builder 时依次拼装
     */
    Queue<QueryCondition<T>> stack = new LinkedList<>();

    //-----------------------------------------------------------------------------------------------------
    /**
     * 自定义查询方法
     */
    Customize customize;


    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
        // The callback runs first, so if it calls where or orderBy on the query, those settings
        // are replaced by the calls below.
        if (customize != null) {
            customize.execute(root,query,builder);
        }
        //-----------------------------------------------------------------------------------------------------
        // [1]把 stack 里的query转换成 List<Predicate> where 以供返回 （stack queue -> List<Predicate>)
        ExpressionHolder expressionHolder = new ExpressionHolder();
        // Nothing is removed from the queue, so every call to toPredicate rebuilds all predicates
        // and orders from scratch for the root it is given.
        for (QueryCondition<T> condition : stack) {
            condition.process(expressionHolder,root,query,builder);
        }
        // [2]写入 where 和 order by
        query.where(expressionHolder.getWhere().toArray(new Predicate[0]));
        // Orders keep queue order, so the first asc or desc called becomes the primary sort key.
        query.orderBy(expressionHolder.getOrders());
        // Returns the conjunction just set, or null when no WHERE predicate was produced.
        return query.getRestriction();
    }

    /**
     * Does the same replay as toPredicate but leaves the query untouched and skips customize; or
     * and onMainTable use it so a child's conditions land in a holder that the parent merges.
     */
    ExpressionHolder toExpressionHolder( Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder){
        ExpressionHolder expressionHolder = new ExpressionHolder();
        for (QueryCondition<T> condition : stack) {
            condition.process(expressionHolder,root,query,builder);
        }
        return expressionHolder;
    }

    /*---------------------------------------------------------------------------------------------

                                               条件拼装

    ----------------------------------------------------------------------------------------------*/

    /**
     * [or((j) -> j.eq().eq()).eq().like()] 生成[(a or b) and c and d]
     * @param consumer
     * @return
     */
    public QueryWrapper<T> or(Consumer<QueryWrapper> consumer) {
        stack.add(( expressionHolder,root, query,builder) -> {
            QueryWrapper<T> wrapper = new QueryWrapper<>();
            consumer.accept(wrapper);
            // 把 stack 里的query转换成 List<Predicate> where 以供返回 （stack queue -> List<Predicate>)
            ExpressionHolder expHolder = wrapper.toExpressionHolder( root, query, builder);
            // 组内没有条件时不加条件，否则空的 or 恒为假
            if (expHolder.getWhere().size() > 0) {
                // Only WHERE entries are merged; orders added by asc or desc inside the group are
                // dropped. With two conditions a and b in the group, the parent gets one entry, a
                // OR b.
                expressionHolder.getWhere().add(builder.or(expHolder.getWhere().toArray(new Predicate[0])));
            }
        });
        return this;
    }

    /**
     * Returns this unchanged, because all top-level predicates are already ANDed by query.where.
     */
    public QueryWrapper<T> and() {
        return this;
    }

    /*---------------------------------------------------------------------------------------------

                                        JPA方法的封装

    ----------------------------------------------------------------------------------------------*/

    // value 为 null 时生成 is null
    public QueryWrapper<T> eq(String name, Object value) {
        // For example, eq("age", 18) gives age = 18, and eq("age", null) gives age IS NULL.
        stack.add((express, root, query, builder) -> {
            if ( value == null) {
                express.getWhere().add(builder.isNull(generatePath(root, name)));
            } else {
                express.getWhere().add(builder.equal(generatePath(root, name), value));
            }
        });
        return this;
    }

    public QueryWrapper<T> notEq(String name, Object value) {
        stack.add((express, root, query, builder) -> {
            if ( value == null) {
                express.getWhere().add(builder.isNotNull(generatePath(root, name)));
            } else {
                express.getWhere().add(builder.notEqual(generatePath(root, name), value));
            }
        });
        return this;
    }

    //  name in (abc,def,gh)
    public QueryWrapper<T> in(String name, Collection value) {
        stack.add((express, root, query, builder) -> {
            Predicate in = generatePath(root, name).in(value);
            express.getWhere().add(in);
        });
        return this;
    }

    // name not in (abc,def,gh)，集合为空时不加条件
    public QueryWrapper<T> notIn(String name, Collection value) {
        stack.add((express, root, query, builder) -> {
            // An empty collection adds nothing, so the query is not restricted by this call.
            if (value.size() > 0) {
                Predicate in = generatePath(root, name).in(value);
                express.getWhere().add(builder.not(in));
            }
        });
        return this;
    }

    // name like '%str%'
    public QueryWrapper<T> like(String name, Object value) {
        stack.add((express, root, query, builder) -> {
            // like("name","ab") gives name LIKE '%ab%'; a null value throws NullPointerException
            // only when the specification is evaluated.
            express.getWhere().add(builder.like(generatePath(root, name).as(String.class), "%" + value.toString() + "%"));
        });
        return this;
    }

    public QueryWrapper<T> leftLike(String name, Object value) {
        stack.add((express, root, query, builder) -> {
            // Matches values ending with the text: leftLike("name","ab") gives name LIKE '%ab'.
            express.getWhere().add(builder.like(generatePath(root, name).as(String.class), "%" + value.toString()));
        });
        return this;
    }

    public QueryWrapper<T> rightLike(String name, Object value) {
        stack.add((express, root, query, builder) -> {
            // Matches values starting with the text: rightLike("name","ab") gives name LIKE 'ab%'.
            express.getWhere().add(builder.like(generatePath(root, name).as(String.class), value.toString() + "%"));
        });
        return this;
    }

    // age > '100'
    public QueryWrapper<T> greaterThan(String name, Comparable value) {
        stack.add((express, root, query, builder) -> {
            // Uses raw Path and Comparable, so the column and the value must be comparable at run
            // time.
            express.getWhere().add(builder.greaterThan(generatePath(root, name), value));
        });
        return this;
    }

    public QueryWrapper<T> lessThan(String name, Comparable value) {
        stack.add((express, root, query, builder) -> {
            express.getWhere().add(builder.lessThan(generatePath(root, name), value));
        });
        return this;
    }

    // name is null
    public QueryWrapper<T> isNull(String name) {
        stack.add((express, root, query, builder) -> {
            express.getWhere().add(builder.isNull(generatePath(root, name)));
        });
        return this;
    }

    public QueryWrapper<T> isNotNull(String name) {
        stack.add((express, root, query, builder) -> {
            express.getWhere().add(builder.isNotNull(generatePath(root, name)));
        });
        return this;
    }

    /**
     * order by name desc
     * @param name
     * @return
     */
    public QueryWrapper<T> desc(String name) {
        stack.add((express, root, query, builder) -> {
            // Sort entries go to the holder's order list, not the WHERE list, and are applied by
            // orderBy in toPredicate.
            Order desc = builder.desc(generatePath(root, name));
            express.getOrders().add(desc);
        });
        return this;
    }

    public QueryWrapper<T> asc(String name) {
        stack.add((express, root, query, builder) -> {
            Order asc = builder.asc(generatePath(root, name));
            express.getOrders().add(asc);
        });
        return this;
    }

    /**
     * 多表查询，正常只生成<On>和<Where>
     * @param table
     * @param consumer
     * @return
     */
    public QueryWrapper<T> leftJoin(String table , Consumer<JoinQueryWrapper<T>> consumer){
        stack.add((express,root,query,builder) -> {
            // table is an attribute name of T, not a database table name. Every replay adds a new
            // LEFT join for that attribute to the root it is given.
            Join<T, ?> join = root.join(table, JoinType.LEFT);
            JoinQueryWrapper wrapper = new JoinQueryWrapper(root,join,query,builder);
            consumer.accept(wrapper);
            List<Predicate> onPredicateList = wrapper.toOnPredicateList();
            // Conditions from on and onMainTable become the ON clause, where they narrow which
            // rows are joined without removing any root rows.
            join.on(onPredicateList.toArray(new Predicate[0]));
            List<Predicate> predicateList = wrapper.toPredicateList();
            // All other join conditions go into the main WHERE. A root row with no match has null
            // joined fields, so a condition such as eq on the joined entity filters that row out.
            express.getWhere().addAll(predicateList);
        });
        return this;
    }








    /*---------------------------------------------------------------------------------------------

                                             path映射

    ----------------------------------------------------------------------------------------------*/
    /**
     * 根据以 . 分隔的字段名逐级生成 path 对象
     * @param name
     * @return
     */
    private Path generatePath(Path<T> root, String name) {
        // "dept.name" gives root.get("dept").get("name"); the root parameter is reassigned as the
        // walk moves to each next segment.
        String[] split = name.split("\\.");
        for (String s : split) {
            root = root.get(s);
        }
        return root;
    }

    /*---------------------------------------------------------------------------------------------

                                        利用自定义query加入功能

    ----------------------------------------------------------------------------------------------*/
    public void customize(Customize customize) {
        // Only one callback is kept; calling customize again replaces the previous one.
        this.customize = customize;
    }
}
