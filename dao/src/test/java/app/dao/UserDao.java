/*
 * Ties BaseDao to User entities with Integer keys; all of its behaviour is inherited.
 */
package app.dao;

import app.po.User;
import cn.com.midelia.commons.dao.hibernate.BaseDao;

public class UserDao extends BaseDao<User, Integer> {
}
