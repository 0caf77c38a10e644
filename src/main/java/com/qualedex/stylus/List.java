/*
 * Holds int values in order in a fixed-size array, from index zero, with a count of how many are
 * filled.
 */
package com.qualedex.stylus;

public class List {
  private int[] elements;
  private final int MAX_ELEMENTS = 1240;
  private int numberOfElements;

  public List() {
    numberOfElements = 0;
    elements = new int[MAX_ELEMENTS];
  }

  public void clearList() {
    numberOfElements = 0;
  }

  public void addElement(int element) {
    elements[numberOfElements] = element;
    numberOfElements++;
  }

  /**
   * Returns -1 for any index outside the filled range, so a stored -1 looks the same as a miss.
   */
  public int getElement(int idx) {
    if ((idx >= 0) && (idx < numberOfElements))
      return (elements[idx]);
    else
      return (-1);
  }

  public int getNumberOfElements() {
    return (numberOfElements);
  }
}
