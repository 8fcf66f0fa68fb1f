/*
 * Contract for a set of package names: add, remove, test membership and list all.
 */
package com.common.lib.systemcleaner.module.memory;

import java.util.List;

public interface IList {
	boolean addItem(String pkgName);
	boolean removeItem(String pkgName);
	boolean existItem(String pkgName);
	List<String> getAllItems();
}
