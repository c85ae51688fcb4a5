/*
 * Empty class with no fields or methods. It only names a type.
 */
package cn.j.guang.entity;

public class CircleCommListEntity {

}
