/*
 * Collects conditions on a joined entity as deferred lambdas in two queues: one for WHERE
 * predicates and one for the join's ON clause. Each builder method only enqueues a lambda, and
 * nothing touches the criteria API until toPredicateList or toOnPredicateList runs the lambdas in
 * insertion order against the shared root, join, query and builder. QueryWrapper.leftJoin creates
 * one wrapper, lets the caller's consumer fill it, and then reads both lists. Field paths resolve
 * from the join, except in onMainTable, which delegates to a fresh QueryWrapper that resolves
 * against the root.
 */
package pro.elbebex.jpa.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * join 查询条件<T>
 * @param <T>
 */
public class JoinQueryWrapper<T> {
    /**
     * These four criteria objects are handed unchanged to every nested wrapper built by or and on,
     * so all nested conditions refer to the same join; generatePath starts every field path from
     * join.
     */
    Root<T> root;
    Join<T,?> join;
    CriteriaQuery<?> query;
    CriteriaBuilder builder;
    /**
     * This is a FIFO LinkedList of WHERE-side conditions that is read in the order they were
     * added; iterating it does not remove anything.
     */
    Queue<JoinQueryCondition<T>> stack = new LinkedList<>();
    /**
     * Holds only ON-clause conditions; only on and onMainTable add to it.
     */
    Queue<JoinQueryCondition<T>> onStack = new LinkedList<>();

    public JoinQueryWrapper(Root<T> root, Join<T,?> join, CriteriaQuery<?> query, CriteriaBuilder builder){
        this.root = root;
        this.join = join;
        this.query = query;
        this.builder = builder;
    }

    /**
     * 把 stack 里的query转换成 predicateList 以供返回 （stack queue -> List<Predicate>)
     * @return
     */
    List<Predicate> toPredicateList(){
        // A new list is built on each call and the queue is not drained, so a second call re-runs
        // every lambda and creates new Predicate objects.
        List<Predicate> where = new ArrayList<>();
        for (JoinQueryCondition<T> condition : stack) {
            condition.process(where);
        }
        return where;
    }

    /**
     * 把 onStack 里的query转换成 onPredicateList 以供返回 （onStack queue -> List<Predicate>)
     * @return
     */
    List<Predicate> toOnPredicateList(){
        // Mirrors toPredicateList for the ON queue; the caller passes the result to join.on.
        List<Predicate> on = new ArrayList<>();
        for (JoinQueryCondition<T> condition : onStack) {
            condition.process(on);
        }
        return on;
    }



    /*---------------------------------------------------------------------------------------------

                                              条件拼装

 ----------------------------------------------------------------------------------------------*/

    /**
     * [or((j) -> j.eq().eq()).eq().like()] 生成[(a or b) and c and d]
     * @param consumer
     * @return
     */
    public JoinQueryWrapper<T> or(Consumer<JoinQueryWrapper<T>> consumer) {
        // The child wrapper and the consumer run only when this lambda is processed, not when or
        // is called. For example, or(j -> j.eq("a",1).eq("b",2)) adds the single predicate a=1 OR
        // b=2, which the list's consumer then ANDs with sibling entries.
        stack.add((list) -> {
            JoinQueryWrapper<T> wrapper = new JoinQueryWrapper<T>(root,join,query,builder);
            consumer.accept(wrapper);
            List<Predicate> predicateList = wrapper.toPredicateList();
            // 组内没有条件时不加条件，否则空的 or 恒为假
            if (predicateList.size() > 0) {
                list.add(builder.or(predicateList.toArray(new Predicate[0])));
            }
        });
        return this;
    }

    /**
     * 指向主表字段
     * @param consumer
     * @return
     */
    public JoinQueryWrapper<T> onMainTable(Consumer<QueryWrapper<T>> consumer) {
        // Only the delegated wrapper's WHERE predicates are copied, so any asc or desc called
        // inside this consumer has no effect. Paths resolve from the root, which lets an ON
        // condition compare main-table columns.
        onStack.add(list -> {
            QueryWrapper<T> wrapper = new QueryWrapper<T>();
            consumer.accept(wrapper);
            ExpressionHolder expressionHolder = wrapper.toExpressionHolder(root, query, builder);
            list.addAll(expressionHolder.getWhere());
        });
        return this;
    }

    /**
     * 指向本表字段
     * @param consumer
     * @return
     */
    public JoinQueryWrapper<T> on(Consumer<JoinQueryWrapper<T>> consumer) {
        onStack.add(list -> {
            // Conditions inside the consumer go into the child's WHERE queue and are then moved
            // into the ON list. If the consumer calls on again on the child, that call is ignored,
            // because only toPredicateList is read here.
            JoinQueryWrapper jwrapper = new JoinQueryWrapper(root,join,query,builder);
            consumer.accept(jwrapper);
            List<Predicate> predicateList = jwrapper.toPredicateList();
            list.addAll(predicateList);
        });
        return this;
    }

    /**
     * Returns this unchanged; consecutive conditions are already ANDed wherever the resulting list
     * is applied.
     */
    public JoinQueryWrapper<T> and() {
        return this;
    }


/*---------------------------------------------------------------------------------------------

                                    JPA方法的封装

----------------------------------------------------------------------------------------------*/

    // value 为 null 时生成 is null
    public JoinQueryWrapper<T> eq(String name, Object value) {
        // The value is captured when eq is called, and the null check runs when the lambda is
        // processed. eq("status", null) gives status IS NULL rather than status = NULL.
        stack.add((list) -> {
            if ( value == null) {
                list.add(builder.isNull(generatePath(name)));
            } else {
                list.add(builder.equal(generatePath(name), value));
            }
        });
        return this;
    }

    public JoinQueryWrapper<T> notEq(String name, Object value) {
        stack.add((list) -> {
            if ( value == null) {
                list.add(builder.isNotNull(generatePath(name)));
            } else {
                list.add(builder.notEqual(generatePath(name), value));
            }
        });
        return this;
    }

    //  name in (abc,def,gh)
    public JoinQueryWrapper<T> in(String name, Collection value) {
        stack.add((list) -> {
            // The collection is passed straight to Path.in without any check on its contents.
            Predicate in = generatePath(name).in(value);
            list.add(in);
        });
        return this;
    }

    // name not in (abc,def,gh)，集合为空时不加条件
    public JoinQueryWrapper<T> notIn(String name, Collection value) {
        stack.add((list) -> {
            // An empty collection adds no predicate at all, so notIn("id", emptyList) leaves the
            // list unchanged and filters nothing.
            if (value.size() > 0) {
                Predicate in = generatePath(name).in(value);
                list.add(builder.not(in));
            }
        });
        return this;
    }

    // name like '%str%'
    public JoinQueryWrapper<T> like(String name, Object value) {
        stack.add((list) -> {
            // The path is cast to String so non-text columns can be matched. value.toString() runs
            // when the lambda is processed, so a null value throws NullPointerException then, not
            // when like is called.
            list.add(builder.like(generatePath(name).as(String.class), "%" + value.toString() + "%"));
        });
        return this;
    }

    // name is null
    public JoinQueryWrapper<T> isNull(String name) {
        stack.add((list) -> {
            list.add(builder.isNull(generatePath(name)));
        });
        return this;
    }

    public JoinQueryWrapper<T> isNotNull(String name) {
        stack.add((list) -> {
            list.add(builder.isNotNull(generatePath(name)));
        });
        return this;
    }

    // age > '100'
    public JoinQueryWrapper<T> greaterThan(String name, Comparable value) {
        // Raw Comparable and raw Path are used, so the types are not checked at compile time.
        stack.add((list) -> {
            list.add(builder.greaterThan(generatePath(name), value));
        });
        return this;
    }

    public JoinQueryWrapper<T> lessThan(String name, Comparable value) {
        stack.add((list) -> {
            list.add(builder.lessThan(generatePath(name), value));
        });
        return this;
    }


    /**
     * 根据以 . 分隔的字段名从 join 表逐级生成 path 对象
     * @param name
     * @return
     */
    private Path generatePath(String name) {
        // "dept.name" splits into ["dept","name"] and gives join.get("dept").get("name"). The
        // first segment always comes from the join, and each later segment from the previous path.
        String[] split = name.split("\\.");
        Path path = null;
        for (String s : split) {
            if (path == null) {
                path = join.get(s);
            } else {
                path = path.get(s);
            }
        }
        return path;
    }


}
