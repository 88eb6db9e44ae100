// Stands in for the platform's Stack.
package fleet.com.intellij.util.containers

class Stack<T> {
  private val items = ArrayDeque<T>()

  fun push(item: T) = items.addLast(item)
  fun pop(): T = items.removeLast()
  fun peek(): T = items.last()
}
