/*
 * Holds a pair of Integer values, lft and rgt; there are no setters, so they stay as constructed.
 */
package cn.com.midelia.commons.util;

public class LRValueBean {

  private Integer lft;
  private Integer rgt;
  
  public LRValueBean(Integer lft, Integer rgt) {
    this.lft = lft;
    this.rgt = rgt;
  }

  public Integer getLft() {
    return lft;
  }

  public Integer getRgt() {
    return rgt;
  }

}
