package pro.elbebex.jpa.query;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;

/**
 * 条件拼装时暂存 where 和 order by
 */
class ExpressionHolder {
    /**
     * where 条件
     */
    private final List<Predicate> where = new ArrayList<>();
    /**
     * order by 排序
     */
    private final List<Order> orders = new ArrayList<>();

    List<Predicate> getWhere() {
        return where;
    }

    List<Order> getOrders() {
        return orders;
    }
}
