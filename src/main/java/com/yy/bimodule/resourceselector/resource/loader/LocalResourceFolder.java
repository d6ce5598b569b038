/*
 * Holds one folder's name, path and the resources found in it. The resource list can be grown with
 * addResources and read back through getResources. Equality and hashing depend only on name and
 * folderPath, so two folders with different contents but the same name and path count as equal.
 */
package com.yy.bimodule.resourceselector.resource.loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalResourceFolder implements Serializable {

    /** 文件夹名称 */
    public String name;
    /** 文件夹路径 */
    public String folderPath;
    /** 文件夹中的文件 */
    public ArrayList<LocalResource> resources = new ArrayList<>();

    public void addResources(List<LocalResource> resources) {
        // A null or empty list is ignored; other entries are appended in order, and duplicates are
        // kept.
        if (resources != null && resources.size() != 0) this.resources.addAll(resources);
    }

    public String getCoverPath() {
        // The cover is the path of the first resource added. The result is null when the list is
        // null or empty.
        if (resources != null && resources.size() > 0) {
            return resources.get(0).path;
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return folderPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LocalResourceFolder)) return false;

        LocalResourceFolder folder = (LocalResourceFolder) o;

        // Both fields must be non-null to be equal, so a folder with a null name or path equals
        // only itself.
        return name != null && name.equals(folder.name) && folderPath != null && folderPath.equals(folder.folderPath);
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, which agrees with equals: objects that compare equal always have
        // non-null, equal fields and so equal hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (folderPath != null ? folderPath.hashCode() : 0);
        return result;
    }

    /**
     * The folder's own list is returned, so changes made through it change this folder.
     */
    public ArrayList<LocalResource> getResources() {
        return resources;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.folderPath = path;
    }
}
