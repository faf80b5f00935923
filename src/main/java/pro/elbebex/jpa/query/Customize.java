/*
 * Optional callback that gets the root, query and builder directly and runs before QueryWrapper
 * replays its queued conditions.
 */
package pro.elbebex.jpa.query;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

/**
 * 自定义化的query（方便使用多条件）
 * @param <T>
 */
public interface Customize<T> {

    void  execute(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder);
}
