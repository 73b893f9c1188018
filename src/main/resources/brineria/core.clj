(ns notification-agent.core
  (:require [clojure.data.json :as json])
  (:import (com.sun.net.httpserver HttpExchange HttpHandler HttpServer)
           (java.net InetSocketAddress URLDecoder)))

(def notifications (atom []))

(defn- respond [^HttpExchange ex status body]
  (let [bytes (.getBytes (json/write-str body) "UTF-8")]
    (.add (.getResponseHeaders ex) "Content-Type" "application/json")
    (.sendResponseHeaders ex status (alength bytes))
    (with-open [out (.getResponseBody ex)] (.write out bytes))))

(defn- add [n]
  (peek (swap! notifications #(conj % (assoc n "id" (inc (count %)))))))

(defn- route [^HttpExchange ex]
  (let [uri (.getRequestURI ex)]
    (case [(.getRequestMethod ex) (.getPath uri)]
      ["POST" "/notification"]
      (let [n (json/read-str (slurp (.getRequestBody ex)))]
        (if (string? (get n "user"))
          (respond ex 201 (add n))
          (respond ex 400 {:error "user is required"})))
      ["GET" "/messages"]
      (if-let [user (some->> (.getRawQuery uri) (re-find #"(?:^|&)user=([^&]*)") second
                             (#(URLDecoder/decode ^String % "UTF-8")))]
        (respond ex 200 (filter #(= user (get % "user")) @notifications))
        (respond ex 400 {:error "user is required"}))
      (respond ex 404 {:error "not found"}))))

(defn -main [& [port]]
  (doto (HttpServer/create (InetSocketAddress. (Integer/parseInt (or port "8080"))) 0)
    (.createContext "/" (reify HttpHandler (handle [_ ex] (route ex))))
    (.start)))
