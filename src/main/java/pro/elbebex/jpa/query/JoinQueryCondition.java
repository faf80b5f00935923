package pro.elbebex.jpa.query;

import java.util.List;

import javax.persistence.criteria.Predicate;

/**
 * 多表查询
 * @param <T>
 */
interface JoinQueryCondition<T> {
    /**
     * 把最后的结果添加至expressions 并进行拼装
     * @param expressions
     */
    void process(List<Predicate> expressions);
}
