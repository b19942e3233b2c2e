/*
 * Gives repositories an open base class that implements the member-less IRepo interface.
 */
package ai.soldavik.fid.base

open class BaseRepo : IRepo
