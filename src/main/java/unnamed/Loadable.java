/*
 * Declares loading and releasing of indexed images and one data set.
 */
package unnamed;

public interface Loadable {

    void loadImages(int[] indexes);

    void loadData(int dataIndex);

    void releaseImages();

    void releaseData();
}
