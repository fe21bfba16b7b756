[{"id":1,"item":[{"index":0,"size":32,"url":"1.png","h":48,"w":48,"color":"#ffffff"},{"index":1,"size":32,"url":"2.png","h":48,"w":48,"color":"#000000"}]}]
