/*
 * Declares no members, so it serves only as a common type that BaseRepo implements.
 */
package ai.soldavik.fid.base

interface IRepo
