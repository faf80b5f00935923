package pro.elbebex.jpa.query;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

/**
 * 子调用接口（用于多条件拼装）
 * @param <T>
 */
interface QueryCondition<T> {
    /**
     * 用来封装的抽象方法
     * @param
     */
    void process(ExpressionHolder expressionHolder, Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder);
}
