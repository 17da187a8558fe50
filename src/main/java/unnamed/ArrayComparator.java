package unnamed;

public abstract class ArrayComparator {

    // True when arr2 is smaller than arr1 at the first difference, or arr1 ends before arr2
    public static boolean compare(byte[] arr1, byte[] arr2) {
        // An empty arr2, equal arrays, or a longer arr1 with a matching prefix all give false.
        for (int i = 0; i < arr2.length; i++) {
            if (i >= arr1.length || arr2[i] < arr1[i]) {
                return true;
            }
            if (arr2[i] > arr1[i]) {
                return false;
            }
        }
        return false;
    }
}
