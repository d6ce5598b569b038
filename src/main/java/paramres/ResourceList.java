package paramres;

import java.util.List;

/**
 * One resource list of an effect filter's "paramresarr": its flag, the number of resources and their
 * paths relative to the effect folder.
 */
public class ResourceList {
    private int flag;
    private int count;
    private List<String> resNames;

    public ResourceList(int flag, int count, List<String> resNames) {
        this.flag = flag;
        this.count = count;
        this.resNames = resNames;
    }

    public List<String> getResNames() {
        return resNames;
    }

    public void setResNames(List<String> resNames) {
        this.resNames = resNames;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
