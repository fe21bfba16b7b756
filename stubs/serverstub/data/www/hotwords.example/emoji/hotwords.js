{"hotwords": [{"id": 1, "name": "开心"}, {"id": 2, "name": "加油"}, {"id": 3, "name": "晚安"}]}
