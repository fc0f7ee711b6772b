/*
 * Last-in-first-out stack over a list: push and pop both work at index 0, so the most recently
 * pushed item comes out first.
 */
package wisdom

class Stack<T> {
    private val list: MutableList<T> = ArrayList()

    val size: Int
        get() = list.size

    fun push(item: T) {
        list.add(0, item)
    }

    fun pop(): T {
        if (list.isEmpty()) {
            throw NoSuchElementException("Stack is empty")
        }
        return list.removeAt(0)
    }
}
