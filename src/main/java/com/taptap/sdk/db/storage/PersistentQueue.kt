/*
 * Keeps a first-in, first-out queue of Event objects in memory and mirrors it to a file in the
 * app's files directory. The constructor blocks until the file is read back into the queue. After
 * each enqueue or removeAll, the whole list is Java-serialized and rewritten over the file. A
 * Mutex ensures that load and save never touch the file at the same time. If reading fails for any
 * reason, the file is wiped and the queue starts empty.
 */
package com.taptap.sdk.db.storage

import android.util.Log

import com.taptap.sdk.db.data.model.Event
import com.taptap.sdk.db.processor.EventProcessor

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.util.concurrent.ConcurrentLinkedDeque

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class PersistentQueue(
    private val config: EventProcessor.Config
) {

    /**
     * The in-memory deque is the source of truth, and the file only holds the last saved snapshot
     * of it. Changes to the deque happen outside fileLock.
     */
    private val queue = ConcurrentLinkedDeque<Event>()
    private val persistentFile = File(config.context.filesDir, config.fileName)
    private val fileLock = Mutex()

    companion object {
        private const val TAG = "PersistentQueue"
    }

    /**
     * runBlocking holds the constructing thread until load has finished, so queueSize and peek can
     * already see the persisted events.
     */
    init {
        // 同步加载已持久化的事件
        runBlocking {
            val list = load()
            queue.addAll(list)
            Log.d(TAG, "加载了 ${list.size} 个持久化事件")
        }
    }

    private suspend fun load(): List<Event> = withContext(Dispatchers.IO) {
        fileLock.withLock {
            try {
                if (!persistentFile.exists()) {
                    Log.d(TAG, "文件不存在，返回空列表")
                    return@withContext emptyList()
                }

                val fileSize = persistentFile.length()
                if (fileSize <= 0) {
                    Log.d(TAG, "文件为空")
                    return@withContext emptyList()
                }

                // A file larger than maxSize can't have come from save, which refuses to write
                // more than that, so it is treated as corrupt and cleared.
                if (fileSize > config.maxSize) {
                    Log.e(TAG, "文件大小异常: $fileSize > ${config.maxSize}，清空文件")
                    clearFile()
                    return@withContext emptyList()
                }
                val bytes = readFromFile(fileSize)
                Log.d(TAG, "读取数据: $fileSize 字节（文件实际大小）")

                // 反序列化
                ObjectInputStream(ByteArrayInputStream(bytes)).use { ois ->
                    validateEvents(ois.readObject())
                }

            } catch (e: Throwable) {
                Log.e(TAG, "加载失败，清空文件: ${e.message}", e)
                clearFile()
                emptyList()
            }
        }
    }

    private suspend fun save() {
        withContext(Dispatchers.IO) {
            fileLock.withLock {
                try {
                    // 序列化内存数据
                    val dataBytes = ByteArrayOutputStream().use { baos ->
                        ObjectOutputStream(baos).use { oos ->
                            oos.writeObject(queue.toList())
                            baos.toByteArray()
                        }
                    }

                    val requiredSize = dataBytes.size.toLong()

                    // When the data is too big, the old file stays unchanged, but every event is
                    // still kept in memory.
                    if (requiredSize > config.maxSize) {
                        Log.e(TAG, "数据过大: $requiredSize > ${config.maxSize}")
                        return@withContext
                    }

                    // 直接覆盖写入
                    RandomAccessFile(persistentFile, "rw").use { raf ->
                        raf.setLength(requiredSize)
                        raf.channel.map(FileChannel.MapMode.READ_WRITE, 0, requiredSize)
                            .put(dataBytes)
                    }

                    Log.d(TAG, "保存成功: ${queue.size} 个事件, 文件大小: $requiredSize 字节")
                } catch (e: Throwable) {
                    Log.e(TAG, "保存失败", e)
                }
            }
        }
    }

    private fun validateEvents(obj: Any?): List<Event> {
        // Every element is checked before the unchecked cast. A foreign object in the file makes
        // check throw, and load then catches it.
        check(obj is List<*>) {
            "数据类型错误：期望 List<Event>，实际是 ${obj?.javaClass?.name}"
        }
        obj.forEachIndexed { index, item ->
            check(item is Event) {
                "List[$index] 元素类型错误：期望 Event，实际是 ${item?.javaClass?.name}"
            }
        }
        @Suppress("UNCHECKED_CAST")
        return obj as List<Event>
    }

    private fun clearFile() {
        try {
            // Opening a writer truncates the file to zero bytes, so the next load returns early
            // from its empty-file branch.
            persistentFile.bufferedWriter().use {
                it.write("")
                it.flush()
            }
            Log.i(TAG, "已清空文件")
        } catch (e: Exception) {
            Log.e(TAG, "清空文件失败", e)
        }
    }

    @Throws(IOException::class)
    private fun readFromFile(fileSize: Long): ByteArray {
        RandomAccessFile(persistentFile, "r").use { raf ->
            val buffer = raf.channel.map(
                FileChannel.MapMode.READ_ONLY,
                0,
                fileSize
            )
            val bytes = ByteArray(fileSize.toInt())
            buffer.get(bytes)
            return bytes
        }
    }

    /**
     * 加入队列。
     * @return 如果队列已满，返回因为被丢弃的旧 Event。 否则，返回null。
     */
    suspend fun enqueue(event: Event): Event? {
        var discarded: Event? = null
        // With a capacity of 3 and 3 queued events, the oldest event is polled and returned, and
        // the new event is appended. The size stays at 3.
        if (queueSize >= config.eventQueueCapacity) {
            discarded = queue.poll()
        }

        queue.add(event)
        save()
        return discarded
    }

    val isNotEmpty: Boolean
        get() {
            return !queue.isEmpty()
        }

    /**
     * 获取队列的大小。
     */
    val queueSize: Int
        get() = queue.size

    /**
     * Returns up to n events from the head of the queue, oldest first, without removing them. If n
     * is larger than the size, every event is returned. A negative n throws
     * IllegalArgumentException.
     */
    fun peek(n: Int): List<Event> {
        require(n >= 0) { "n must be > 0" }
        if (n == 0) {
            return emptyList()
        }

        val events = mutableListOf<Event>()
        var count = 0
        for (event in queue) {
            if (count >= n) break
            events.add(event)
            count++
        }

        return events
    }

    /**
     * Removes every queued element that is equal to any element of events, then saves the result.
     * Callers usually pass back a list they got from peek.
     */
    suspend fun removeAll(events: List<Event>) {
        queue.removeAll(events)
        save()
    }

}
